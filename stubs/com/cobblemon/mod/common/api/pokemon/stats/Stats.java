// Stand-in for Cobblemon's Stats.
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.network.chat.Component;

public enum Stats implements Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;

    public Component getDisplayName() { return Component.translatable("cobblemon.stat." + name().toLowerCase() + ".name"); }
}
