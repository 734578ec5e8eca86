// Stand-in for Cobblemon's DamageCategory.
package com.cobblemon.mod.common.api.moves.categories;

import net.minecraft.network.chat.Component;

public record DamageCategory(String name, int textureXMultiplier) {
    public String getName() { return name; }

    public Component getDisplayName() { return Component.translatable("cobblemon.move.category." + name); }

    public int getTextureXMultiplier() { return textureXMultiplier; }
}
