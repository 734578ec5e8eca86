// Stand-in for Cobblemon's ActiveClientBattlePokemon: one battle slot of an actor and who stands in it.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
    private final ClientBattleActor actor;
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public ClientBattleActor getActor() { return actor; }

    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }

    public String getActorShowdownId() { return actor.getShowdownId(); }
}
