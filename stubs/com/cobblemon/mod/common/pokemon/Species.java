// Stand-in for Cobblemon's Species: name, types, base stats and its standard form.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Species {
    private final String name;
    private final List<ElementalType> types;
    private final Map<Stat, Integer> baseStats;
    private final FormData standardForm;

    public Species(String name, List<ElementalType> types, Map<Stat, Integer> baseStats) {
        this.name = name;
        this.types = types;
        this.baseStats = baseStats;
        this.standardForm = new FormData(this, "Normal", 1.0F);
    }

    public String getName() { return name; }

    public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", showdownId()); }

    public MutableComponent getTranslatedName() { return Component.translatable("cobblemon.species." + showdownId() + ".name"); }

    public List<ElementalType> getTypes() { return types; }

    public Map<Stat, Integer> getBaseStats() { return baseStats; }

    /** The form for a set of aspects; only the standard form is known here. */
    public FormData getForm(Set<String> aspects) { return standardForm; }
}
