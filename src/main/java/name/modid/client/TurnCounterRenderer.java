/*
 * Draws the battle's current turn number at the top centre of the HUD while a Cobblemon battle is
 * active. init registers render as a HUD callback, and setTurn and reset change the static counter
 * that the callback reads each frame. Nothing is drawn when the config disables the counter, when
 * there is no battle or player, when the turn is zero or less, or when battle opacity is 0.01 or
 * lower. Otherwise it draws either an 80×10 textured bar or a themed beveled panel built from
 * fills, with every color scaled by that opacity.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.blaze3d.systems.RenderSystem;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TurnCounterRenderer {
    /**
     * Zero means no turn yet, and render shows nothing until a positive turn is set.
     */
    private static int currentTurn = 0;

    private static final ResourceLocation TURNBAR_TEXTURE =
            ResourceLocation.parse("cobblemon-battle-extras:textures/gui/turnbar.png");

    private static final int TURNBAR_WIDTH = 80;
    private static final int TURNBAR_HEIGHT = 10;

    public static void init() {
        Services.EVENTS.registerHudRender((gui, tickDelta) -> {
            // Catching Throwable keeps a render failure inside the HUD callback, and the failure
            // is silently dropped.
            try { render(gui); } catch (Throwable ignored) {}
        });
        CobblemonBattleInfoClient.debug("Turn counter renderer initialized");
    }

    public static void setTurn(int turn) {
        currentTurn = turn;
        CobblemonBattleInfoClient.debug("Turn counter set to: {}", turn);
    }

    public static int getCurrentTurn() {
        return currentTurn;
    }

    public static void reset() {
        currentTurn = 0;
    }

    private static void render(GuiGraphics gui) {
        if (!BattleExtrasConfig.isTurnCounterEnabled()) return;
        if (CobblemonClient.INSTANCE.getBattle() == null) return;
        if (currentTurn <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        Font font = mc.font;
        int screenWidth = mc.getWindow().getGuiScaledWidth();

        // Get battle opacity
        float opacity = BattleOpacityHelper.getBattleOpacity();
        if (opacity <= 0.01f) return;

        // Create turn text
        Component turnText = Component.translatable("battle.turn_counter", currentTurn);
        // Width is measured on the resolved string, so centering matches the text that is actually
        // drawn.
        String text = turnText.getString();
        int textWidth = font.width(text);

        int barY = 0; // Flush with the top edge
        if (BattleExtrasConfig.useCustomTurnCounterUi()) {
            renderCustomTurnCounter(gui, font, text, textWidth, screenWidth, barY, opacity);
            return;
        }

        // For example, a scaled width of 320 gives barX = (320 - 80) / 2 = 120.
        int barX = (screenWidth - TURNBAR_WIDTH) / 2; // Centered horizontally

        RenderSystem.setShaderTexture(0, TURNBAR_TEXTURE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        gui.blit(TURNBAR_TEXTURE, barX, barY, 0f, 0f, TURNBAR_WIDTH, TURNBAR_HEIGHT, TURNBAR_WIDTH, TURNBAR_HEIGHT);
        // Shader color is shared render state, so it is set back to opaque white after the faded
        // blit to keep later HUD drawing untinted.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Draw text centered horizontally inside the bar
        int textColor = BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity);
        // Text wider than 80 gives a negative offset and overflows the bar evenly on both sides.
        int textX = barX + (TURNBAR_WIDTH - textWidth) / 2;
        int textY = barY + 1;
        gui.drawString(font, text, textX, textY, textColor, true);
    }

    private static void renderCustomTurnCounter(GuiGraphics gui, Font font, String text, int textWidth, int screenWidth,
                                                int y, float opacity) {
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        // Width is at least 82, otherwise the text plus 14 pixels each side, so text 70 pixels
        // wide gives 98.
        int width = Math.max(82, textWidth + 28);
        int height = 12;
        int x = (screenWidth - width) / 2;

        // Each color is mixed from the theme, has its alpha replaced where withAlpha is used, and
        // is then faded by opacity.
        int borderTop = BattleOpacityHelper.applyOpacity(mix(theme.borderHighlight(), 0xFFFFFFFF, 0.20f), opacity);
        int borderBottom = BattleOpacityHelper.applyOpacity(mix(theme.borderColor(), theme.panelBgBottom(), 0.28f), opacity);
        int fillTop = BattleOpacityHelper.applyOpacity(mix(theme.headerBgLight(), theme.headerAccent(), 0.16f), opacity);
        int fillBottom = BattleOpacityHelper.applyOpacity(mix(theme.headerBg(), theme.panelBgBottom(), 0.22f), opacity);
        int sheen = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.headerText(), 0xFFFFFFFF, 0.38f), 0x5C), opacity);
        int lowerShadow = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.panelBgBottom(), 0xFF030407, 0.46f), 0x84), opacity);
        int accent = BattleOpacityHelper.applyOpacity(withAlpha(mix(theme.headerAccent(), 0xFFFFFFFF, 0.12f), 0xBC), opacity);
        int textColor = BattleOpacityHelper.applyOpacity(mix(theme.headerText(), 0xFFFFFFFF, 0.14f), opacity);
        int textShadow = BattleOpacityHelper.applyOpacity(withAlpha(theme.headerTextShadow(), 0xDC), opacity);

        // Paint order matters: base box, inset gradient, sheen and shadow lines, two accent ticks,
        // hand-drawn text shadow, and finally the darker bottom outline over the lower edge.
        fillBeveledBox(gui, x, y, width, height, borderTop);
        fillBeveledGradient(gui, x + 1, y + 1, width - 2, height - 2, fillTop, fillBottom);
        gui.fill(x + 6, y + 1, x + width - 6, y + 2, sheen);
        gui.fill(x + 4, y + height - 2, x + width - 4, y + height - 1, lowerShadow);
        gui.fill(x + 8, y + height - 4, x + 10, y + height - 1, accent);
        gui.fill(x + width - 10, y + height - 4, x + width - 8, y + height - 1, accent);

        int textX = x + (width - textWidth) / 2;
        // The shadow is drawn manually, one pixel right and down in its own color, so drawString's
        // built-in shadow is off for both calls.
        gui.drawString(font, text, textX + 1, y + 3, textShadow, false);
        gui.drawString(font, text, textX, y + 2, textColor, false);
        fillBeveledOutline(gui, x, y, width, height, borderBottom);
    }

    private static void fillBeveledBox(GuiGraphics gui, int x, int y, int width, int height, int color) {
        // Rows 0 and height-1 are inset 4, rows 1 and height-2 inset 2, and the middle inset 1,
        // which gives stepped rounded corners.
        gui.fill(x + 4, y, x + width - 4, y + 1, color);
        gui.fill(x + 2, y + 1, x + width - 2, y + 2, color);
        gui.fill(x + 1, y + 2, x + width - 1, y + height - 2, color);
        gui.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
        gui.fill(x + 4, y + height - 1, x + width - 4, y + height, color);
    }

    private static void fillBeveledGradient(GuiGraphics gui, int x, int y, int width, int height, int topColor, int bottomColor) {
        gui.fillGradient(x + 3, y, x + width - 3, y + 1, topColor, topColor);
        gui.fillGradient(x + 1, y + 1, x + width - 1, y + 2, topColor, topColor);
        // Only this middle band is a vertical gradient; the two rows above and below it are solid
        // top or bottom color.
        gui.fillGradient(x, y + 2, x + width, y + height - 2, topColor, bottomColor);
        gui.fillGradient(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomColor, bottomColor);
        gui.fillGradient(x + 3, y + height - 1, x + width - 3, y + height, bottomColor, bottomColor);
    }

    private static void fillBeveledOutline(GuiGraphics gui, int x, int y, int width, int height, int color) {
        // Repaints only the bottom two bevel rows, using the same insets as fillBeveledBox.
        gui.fill(x + 4, y + height - 1, x + width - 4, y + height, color);
        gui.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, color);
    }

    private static int withAlpha(int color, int alpha) {
        // For example, withAlpha(0xFF123456, 0x5C) gives 0x5C123456.
        return ((alpha & 0xff) << 24) | (color & 0x00ffffff);
    }

    private static int mix(int first, int second, float amount) {
        // Interpolates each channel linearly, alpha included, with amount clamped to [0, 1]. For
        // example, mix(0xFF000000, 0xFFFFFFFF, 0.20f) gives each color channel round(255 × 0.2) =
        // 51 and returns 0xFF333333.
        float clamped = Math.max(0f, Math.min(1f, amount));
        int a1 = (first >>> 24) & 0xff;
        int r1 = (first >>> 16) & 0xff;
        int g1 = (first >>> 8) & 0xff;
        int b1 = first & 0xff;
        int a2 = (second >>> 24) & 0xff;
        int r2 = (second >>> 16) & 0xff;
        int g2 = (second >>> 8) & 0xff;
        int b2 = second & 0xff;
        int a = Math.round(a1 + (a2 - a1) * clamped);
        int r = Math.round(r1 + (r2 - r1) * clamped);
        int g = Math.round(g1 + (g2 - g1) * clamped);
        int b = Math.round(b1 + (b2 - b1) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
