// Stand-in for Cobblemon's BattleTypes.
package com.cobblemon.mod.common.battles;

public final class BattleTypes {
    public static final BattleType SINGLES = new BattleType("singles", 1, 1);
    public static final BattleType DOUBLES = new BattleType("doubles", 1, 2);
    public static final BattleType TRIPLES = new BattleType("triples", 1, 3);

    private BattleTypes() {}
}
