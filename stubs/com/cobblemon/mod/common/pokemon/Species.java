// Stand-in for Cobblemon's Species: name, types, base stats and forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Species {
    private final String name;
    private final List<ElementalType> types;
    private final Map<Stat, Integer> baseStats;
    private final FormData standardForm;
    private final List<FormData> forms = new ArrayList<>();

    public Species(String name, List<ElementalType> types, Map<Stat, Integer> baseStats) {
        this.name = name;
        this.types = types;
        this.baseStats = baseStats;
        this.standardForm = new FormData("Normal", types, List.of(), 1.0F);
        standardForm.setSpecies(this);
    }

    public Species addForm(FormData form) {
        form.setSpecies(this);
        forms.add(form);
        return this;
    }

    public String getName() { return name; }

    public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

    public ResourceLocation getResourceIdentifier() { return ResourceLocation.fromNamespaceAndPath("cobblemon", showdownId()); }

    public MutableComponent getTranslatedName() { return Component.translatable("cobblemon.species." + showdownId() + ".name"); }

    public List<ElementalType> getTypes() { return types; }

    public Map<Stat, Integer> getBaseStats() { return baseStats; }

    public FormData getStandardForm() { return standardForm; }

    public List<FormData> getForms() { return forms; }

    /** The form whose aspects are all in the given set, else the standard form. */
    public FormData getForm(Set<String> aspects) {
        for (FormData form : forms) {
            if (!form.getAspects().isEmpty() && aspects.containsAll(form.getAspects())) return form;
        }
        return standardForm;
    }
}
