// Stand-in for Cobblemon's FormData: one form of a species with its types, aspects and scale.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;

public class FormData {
    private final String name;
    private final List<ElementalType> types;
    private final List<String> aspects;
    private final float baseScale;
    private Species species;

    public FormData(String name, List<ElementalType> types, List<String> aspects, float baseScale) {
        this.name = name;
        this.types = types;
        this.aspects = aspects;
        this.baseScale = baseScale;
    }

    void setSpecies(Species species) { this.species = species; }

    public String getName() { return name; }

    public List<ElementalType> getTypes() { return types == null || types.isEmpty() ? species.getTypes() : types; }

    public List<String> getAspects() { return aspects; }

    public float getBaseScale() { return baseScale; }

    public String showdownId() {
        String base = species.showdownId();
        return name.equalsIgnoreCase("normal") ? base : base + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
