// Stand-in for Cobblemon's ClientParty: the player's party as the client knows it, six slots.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ClientParty implements Iterable<Pokemon> {
    private final List<Pokemon> slots = new ArrayList<>(Arrays.asList(new Pokemon[6]));

    public List<Pokemon> getSlots() { return slots; }

    @Override public Iterator<Pokemon> iterator() { return slots.iterator(); }
}
