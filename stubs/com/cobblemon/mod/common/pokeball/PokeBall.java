// Stand-in for Cobblemon's PokeBall.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.resources.ResourceLocation;

public record PokeBall(ResourceLocation name) {
    public ResourceLocation getName() { return name; }
}
