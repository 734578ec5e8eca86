// Stand-in for Minecraft's MissingTextureAtlasSprite: the shared "missing texture".
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public final class MissingTextureAtlasSprite {
    private static final DynamicTexture MISSING = new DynamicTexture(new NativeImage(16, 16, false));

    private MissingTextureAtlasSprite() {}

    public static DynamicTexture getTexture() { return MISSING; }
}
