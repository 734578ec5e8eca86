// Stand-in for Cobblemon's DamageCategories.
package com.cobblemon.mod.common.api.moves.categories;

import java.util.List;

public final class DamageCategories {
    public static final DamageCategory PHYSICAL = new DamageCategory("physical", 0);
    public static final DamageCategory SPECIAL = new DamageCategory("special", 1);
    public static final DamageCategory STATUS = new DamageCategory("status", 2);

    private DamageCategories() {}

    public static DamageCategory get(String name) {
        for (DamageCategory c : List.of(PHYSICAL, SPECIAL, STATUS)) if (c.getName().equalsIgnoreCase(name)) return c;
        return null;
    }
}
