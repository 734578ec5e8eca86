// Stand-in for Cobblemon's PersistentStatusContainer: a party Pokémon's status.
package com.cobblemon.mod.common.pokemon.status;

public record PersistentStatusContainer(PersistentStatus status, int secondsLeft) {
    public PersistentStatus getStatus() { return status; }
}
