// Stand-in for Cobblemon's ElementalTypes registry: the 18 types, in texture order, with their hues.
package com.cobblemon.mod.common.api.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();
    private static final List<ElementalType> ALL = new ArrayList<>();

    static {
        register("normal", 0xDDDDCF);
        register("fire", 0xE55C32);
        register("water", 0x4A9BE8);
        register("grass", 0x4DBC3C);
        register("electric", 0xEFD128);
        register("ice", 0x6BC3EF);
        register("fighting", 0xC44C5C);
        register("poison", 0xA24BD8);
        register("ground", 0xD89950);
        register("flying", 0xBCC1FF);
        register("psychic", 0xD86AD6);
        register("bug", 0xA2C831);
        register("rock", 0xAA9666);
        register("ghost", 0x9572E5);
        register("dragon", 0x535DE8);
        register("dark", 0x5C6CB2);
        register("steel", 0xC3CCE0);
        register("fairy", 0xEA727E);
    }

    private ElementalTypes() {}

    private static void register(String name, int hue) {
        ALL.add(new ElementalType(name, hue, ALL.size()));
    }

    /** Case-insensitive lookup; null when no type has that name. */
    public static ElementalType get(String name) {
        if (name == null) return null;
        String key = name.toLowerCase(Locale.ROOT);
        for (ElementalType type : ALL) if (type.getName().equals(key)) return type;
        return null;
    }
}
