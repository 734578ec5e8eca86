// Stand-in for Cobblemon's ClientBattleSide.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors = new ArrayList<>();

    public ClientBattleSide addActor(ClientBattleActor actor) {
        actors.add(actor);
        return this;
    }

    public List<ClientBattleActor> getActors() { return actors; }

    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> active = new ArrayList<>();
        for (ClientBattleActor actor : actors) active.addAll(actor.getActivePokemon());
        return active;
    }
}
