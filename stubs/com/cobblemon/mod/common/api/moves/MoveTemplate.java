// Stand-in for Cobblemon's MoveTemplate: a move's data (accuracy -1 = never misses).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record MoveTemplate(String name, ElementalType elementalType, DamageCategory damageCategory, double power,
                           double accuracy, int pp, int priority, double critRatio, double[] effectChances) {
    public String getName() { return name; }

    public ElementalType getElementalType() { return elementalType; }

    public DamageCategory getDamageCategory() { return damageCategory; }

    public double getPower() { return power; }

    public double getAccuracy() { return accuracy; }

    public int getPp() { return pp; }

    public int getMaxPp() { return 8 * pp / 5; }

    public int getPriority() { return priority; }

    public double getCritRatio() { return critRatio; }

    public double[] getEffectChances() { return effectChances; }

    public MutableComponent getDisplayName() { return Component.translatable("cobblemon.move." + name); }

    public MutableComponent getDescription() { return Component.translatable("cobblemon.move." + name + ".desc"); }
}
