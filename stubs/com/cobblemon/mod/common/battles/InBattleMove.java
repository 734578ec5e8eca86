// Stand-in for Cobblemon's InBattleMove: a move of the request with its PP.
package com.cobblemon.mod.common.battles;

public class InBattleMove {
    public final String id;
    public final int pp;
    public final int maxpp;

    /**
     * This stub drops the disabled argument, while Cobblemon's InBattleMove keeps it as a field.
     */
    public InBattleMove(String id, int pp, int maxpp, boolean disabled) {
        this.id = id;
        this.pp = pp;
        this.maxpp = maxpp;
    }

    public String getId() { return id; }

    public int getPp() { return pp; }

    public int getMaxpp() { return maxpp; }
}
