package name.modid.platform.services;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Loader-neutral render hooks. Each loader module supplies the implementation through Services.
 */
public interface IEventHelper {
    @FunctionalInterface
    interface HudRenderCallback {
        /**
         * tickDelta is the partial tick of the frame being drawn.
         */
        void onHudRender(GuiGraphics gui, float tickDelta);
    }

    @FunctionalInterface
    interface ScreenRenderCallback {
        /**
         * The screen argument is the screen that was just rendered.
         */
        void onScreenRender(Screen screen, GuiGraphics gui, int mouseX, int mouseY, float tickDelta);
    }

    /** Runs after the HUD of every frame, also while a screen is open. */
    void registerHudRender(HudRenderCallback callback);

    /** Runs after every screen render, with the mouse in GUI coordinates. */
    void registerScreenRender(ScreenRenderCallback callback);
}
