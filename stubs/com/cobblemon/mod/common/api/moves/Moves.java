// Stand-in for Cobblemon's Moves registry (synced from the server; the host registers them).
package com.cobblemon.mod.common.api.moves;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    private static final Map<String, MoveTemplate> BY_NAME = new LinkedHashMap<>();

    private Moves() {}

    public static void register(MoveTemplate move) { BY_NAME.put(move.getName().toLowerCase(Locale.ROOT), move); }

    public static MoveTemplate getByName(String name) { return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT)); }
}
