// Stand-in for Minecraft's client: the one instance that holds the window, mouse, font, player, level, open screen,
// resources, textures and sounds. The host program creates and drives it; there is no game loop here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window;
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /**
     * Makes a 1280x720 window at GUI scale 2 when no client exists yet, unlike Minecraft, whose
     * getInstance only returns the instance its constructor set.
     */
    public static Minecraft getInstance() {
        if (instance == null) {
            new Minecraft(new Window(1L, 1280, 720, 2));
        }
        return instance;
    }

    public Window getWindow() { return window; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen == null) mouseHandler.grabMouse();
        else mouseHandler.releaseMouse();
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
