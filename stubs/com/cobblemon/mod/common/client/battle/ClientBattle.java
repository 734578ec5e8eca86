// Stand-in for Cobblemon's ClientBattle: the battle the client is in or watching.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.BattleFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final BattleFormat battleFormat;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private final List<String> messages = new ArrayList<>();
    private boolean minimised;

    public ClientBattle(UUID battleId, BattleFormat battleFormat) {
        this.battleId = battleId;
        this.battleFormat = battleFormat;
    }

    public UUID getBattleId() { return battleId; }

    public BattleFormat getBattleFormat() { return battleFormat; }

    public ClientBattleSide getSide1() { return side1; }

    public ClientBattleSide getSide2() { return side2; }

    /** The battle log as shown to the player. */
    public List<String> getMessages() { return messages; }

    public boolean getMinimised() { return minimised; }

    public void setMinimised(boolean minimised) { this.minimised = minimised; }
}
