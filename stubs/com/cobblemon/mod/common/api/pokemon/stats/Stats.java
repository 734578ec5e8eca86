// Stand-in for Cobblemon's Stats.
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.network.chat.Component;

public enum Stats implements Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe"),
    EVASION("evasion"), ACCURACY("accuracy");

    private final String showdownId;

    Stats(String showdownId) { this.showdownId = showdownId; }

    @Override public String getShowdownId() { return showdownId; }

    public Component getDisplayName() { return Component.translatable("cobblemon.stat." + name().toLowerCase() + ".name"); }
}
