/*
 * Finds the local player's Pokemon for the current client battle and reads their persistent
 * status. getLocalPartySnapshot gathers the Pokemon of every local-player actor on the player
 * side, or falls back to the client's stored party when none are found. findLocalPartyPokemon
 * matches a battler to that list by UUID, and getEffectivePlayerStatusId uses that match to read
 * the status. The list is rebuilt from live client state on each call, and nothing is cached.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LocalBattlePartyTracker {
    private LocalBattlePartyTracker() {
    }

    /** The local player's party for the current battle, in slot order; empty outside a battle or when spectating. */
    public static List<Pokemon> getLocalPartySnapshot() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // The early return gives an immutable List.of(), while the normal path gives a mutable
        // ArrayList, so callers must not add to the result.
        if (battle == null || BattleSideHelper.isSpectating(battle)) {
            return List.of();
        }
        List<Pokemon> party = new ArrayList<>();
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        if (playerSide != null) {
            // A side can hold several actors. Only those that pass isLocalPlayerActor contribute,
            // and their Pokemon are appended in actor order.
            for (ClientBattleActor actor : playerSide.getActors()) {
                if (BattleSideHelper.isLocalPlayerActor(actor)) {
                    party.addAll(actor.getPokemon());
                }
            }
        }
        // This fallback runs when the player side is null or no local actor supplied any Pokemon,
        // so the stored party stands in.
        if (party.isEmpty()) {
            for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getMyParty()) {
                party.add(pokemon);
            }
        }
        return party;
    }

    /** The party Pokemon standing behind a battler of the local player, or null. */
    public static Pokemon findLocalPartyPokemon(ClientBattlePokemon battlePokemon) {
        if (battlePokemon == null || battlePokemon.getUuid() == null) {
            return null;
        }
        UUID uuid = battlePokemon.getUuid();
        // This is a linear scan over a freshly built snapshot, and the first UUID match wins. The
        // null check skips null entries from either source.
        for (Pokemon pokemon : getLocalPartySnapshot()) {
            if (pokemon != null && uuid.equals(pokemon.getUuid())) {
                return pokemon;
            }
        }
        return null;
    }

    /** Showdown status id (par, slp, brn, psn, tox, frz) of a player battler from its party Pokemon, or null. */
    public static String getEffectivePlayerStatusId(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon) {
        // When activePokemon is null, the actor check is skipped and only the UUID match against
        // the local party decides the result.
        if (activePokemon != null && !BattleSideHelper.isLocalPlayerActor(activePokemon.getActor())) {
            return null;
        }
        Pokemon pokemon = findLocalPartyPokemon(battlePokemon);
        if (pokemon == null) {
            return null;
        }
        PersistentStatusContainer container = pokemon.getStatus();
        // A missing container or a missing status both yield null, never an empty id.
        PersistentStatus status = container == null ? null : container.getStatus();
        return status == null ? null : status.getShowdownName();
    }
}
