// Stand-in for Cobblemon's Move: a known move with its PP.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.network.chat.MutableComponent;

public class Move {
    private final MoveTemplate template;
    private int currentPp;

    public Move(MoveTemplate template, int currentPp) {
        this.template = template;
        this.currentPp = currentPp;
    }

    public String getName() { return template.getName(); }

    public MutableComponent getDisplayName() { return template.getDisplayName(); }

    public ElementalType getType() { return template.getElementalType(); }

    public int getCurrentPp() { return currentPp; }

    public int getMaxPp() { return template.getMaxPp(); }
}
