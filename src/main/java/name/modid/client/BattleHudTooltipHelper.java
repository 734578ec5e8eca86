/*
 * Supports hover tooltips on HUD elements. It decides whether the mouse is free, turns the raw
 * mouse position into GUI coordinates, tests that point against a rectangle, and draws a one-line
 * tooltip in the active battle log theme's colours.
 */
package name.modid.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class BattleHudTooltipHelper {
    private BattleHudTooltipHelper() {
    }

    /** HUD elements can be hovered only while the mouse is free (not steering the camera). */
    public static boolean canRenderTooltips(Minecraft mc) {
        return mc != null && mc.mouseHandler != null && !mc.mouseHandler.isMouseGrabbed();
    }

    public static double getMouseGuiX(Minecraft mc) {
        // Scales the raw window coordinate by GUI width over screen width, so 1280 screen pixels
        // and a 640 GUI width turn x=200 into 100; Math.max(1, …) avoids dividing by zero on a
        // zero-width window.
        return mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / Math.max(1, mc.getWindow().getScreenWidth());
    }

    public static double getMouseGuiY(Minecraft mc) {
        return mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / Math.max(1, mc.getWindow().getScreenHeight());
    }

    public static boolean isHovered(double mouseX, double mouseY, int x, int y, int width, int height) {
        if (Double.isNaN(mouseX) || Double.isNaN(mouseY)) {
            return false;
        }
        // The box is half-open, so x=10 and width=20 count as hovered for 10 ≤ mouseX < 30; the
        // right and bottom edges are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public static void renderCompactThemedTooltip(GuiGraphics gui, Component text, double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        BattleUiThemePalette.Theme theme = BattleUiThemePalette.getActiveBattleLogTheme();
        int width = font.width(text) + 8;
        int height = font.lineHeight + 5;
        // Places the box 8 to the right of the cursor and above it, then clamps it to keep a
        // 2-pixel margin inside the GUI.
        int x = (int) mouseX + 8;
        int y = (int) mouseY - height - 4;
        x = Math.max(2, Math.min(x, gui.guiWidth() - width - 2));
        y = Math.max(2, Math.min(y, gui.guiHeight() - height - 2));

        gui.pose().pushPose();
        // The z offset of 400 puts the tooltip in front of content drawn at lower depth; push/pop
        // keeps the offset out of later drawing.
        gui.pose().translate(0.0f, 0.0f, 400.0f);
        gui.fill(x - 1, y - 1, x + width + 1, y + height + 1, theme.borderColor());
        gui.fillGradient(x, y, x + width, y + height, theme.panelBgGradient(), theme.panelBgBottom());
        gui.fill(x, y, x + width, y + 1, theme.borderHighlight());
        gui.drawString(font, text, x + 4, y + 3, theme.headerText(), true);
        gui.pose().popPose();
    }
}
