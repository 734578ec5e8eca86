// Stand-in for Cobblemon's BattleType.
package com.cobblemon.mod.common.battles;

public record BattleType(String name, int actorsPerSide, int slotsPerActor) {
    public String getName() { return name; }

    public int getActorsPerSide() { return actorsPerSide; }

    public int getSlotsPerActor() { return slotsPerActor; }

    public int getPokemonPerSide() { return actorsPerSide * slotsPerActor; }
}
