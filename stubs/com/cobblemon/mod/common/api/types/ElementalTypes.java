// Stand-in for Cobblemon's ElementalTypes registry: the 18 types, in texture order, with their hues.
package com.cobblemon.mod.common.api.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();
    private static final List<ElementalType> ALL = new ArrayList<>();

    public static final ElementalType NORMAL = register("normal", 0xDDDDCF);
    public static final ElementalType FIRE = register("fire", 0xE55C32);
    public static final ElementalType WATER = register("water", 0x4A9BE8);
    public static final ElementalType GRASS = register("grass", 0x4DBC3C);
    public static final ElementalType ELECTRIC = register("electric", 0xEFD128);
    public static final ElementalType ICE = register("ice", 0x6BC3EF);
    public static final ElementalType FIGHTING = register("fighting", 0xC44C5C);
    public static final ElementalType POISON = register("poison", 0xA24BD8);
    public static final ElementalType GROUND = register("ground", 0xD89950);
    public static final ElementalType FLYING = register("flying", 0xBCC1FF);
    public static final ElementalType PSYCHIC = register("psychic", 0xD86AD6);
    public static final ElementalType BUG = register("bug", 0xA2C831);
    public static final ElementalType ROCK = register("rock", 0xAA9666);
    public static final ElementalType GHOST = register("ghost", 0x9572E5);
    public static final ElementalType DRAGON = register("dragon", 0x535DE8);
    public static final ElementalType DARK = register("dark", 0x5C6CB2);
    public static final ElementalType STEEL = register("steel", 0xC3CCE0);
    public static final ElementalType FAIRY = register("fairy", 0xEA727E);

    private ElementalTypes() {}

    private static ElementalType register(String name, int hue) {
        ElementalType type = new ElementalType(name, hue, ALL.size());
        ALL.add(type);
        return type;
    }

    /** Case-insensitive lookup; null when no type has that name. */
    public static ElementalType get(String name) {
        if (name == null) return null;
        String key = name.toLowerCase(Locale.ROOT);
        for (ElementalType type : ALL) if (type.getName().equals(key)) return type;
        return null;
    }

    public static List<ElementalType> all() { return List.copyOf(ALL); }
}
