// Stand-in for Cobblemon's BattleFormat.
package com.cobblemon.mod.common.battles;

public record BattleFormat(BattleType battleType) {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat(BattleTypes.SINGLES);
    public static final BattleFormat GEN_9_DOUBLES = new BattleFormat(BattleTypes.DOUBLES);
    public static final BattleFormat GEN_9_TRIPLES = new BattleFormat(BattleTypes.TRIPLES);

    public BattleType getBattleType() { return battleType; }
}
