// Stand-in for Cobblemon's FormData: one form of a species with its types and scale.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;

public class FormData {
    private final Species species;
    private final String name;
    private final float baseScale;

    public FormData(Species species, String name, float baseScale) {
        this.species = species;
        this.name = name;
        this.baseScale = baseScale;
    }

    public String getName() { return name; }

    /**
     * These are always the species' types here. A Cobblemon form can declare its own.
     */
    public List<ElementalType> getTypes() { return species.getTypes(); }

    public float getBaseScale() { return baseScale; }

    public String showdownId() {
        String base = species.showdownId();
        return name.equalsIgnoreCase("normal") ? base : base + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
