// Stand-in for Cobblemon's AbilityTemplate.
package com.cobblemon.mod.common.api.abilities;

public record AbilityTemplate(String name) {
    public String getName() { return name; }

    public String getDisplayName() { return "cobblemon.ability." + name; }
}
