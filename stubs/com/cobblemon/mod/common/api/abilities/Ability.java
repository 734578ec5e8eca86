// Stand-in for Cobblemon's Ability: a Pokémon's ability, named as its template.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final AbilityTemplate template;

    public Ability(AbilityTemplate template) { this.template = template; }

    public AbilityTemplate getTemplate() { return template; }

    public String getName() { return template.getName(); }

    /** The translation key of the name. */
    public String getDisplayName() { return template.getDisplayName(); }
}
