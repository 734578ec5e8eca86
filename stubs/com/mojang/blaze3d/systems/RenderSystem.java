// Stand-in for Blaze3D's RenderSystem: no GPU; keeps the render state that drawing reads back (shader colour, blend, depth, texture).
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static ResourceLocation shaderTexture;

    private RenderSystem() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    /**
     * Sets nothing here, unlike Blaze3D, which sets the standard source-alpha blend function.
     */
    public static void defaultBlendFunc() {}

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static void setShaderTexture(int unit, ResourceLocation texture) { shaderTexture = texture; }
}
