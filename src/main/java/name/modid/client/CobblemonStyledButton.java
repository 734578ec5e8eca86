/*
 * Draws a Button as four filled layers plus centred text, with darker shades when inactive and a
 * brighter border when hovered or focused.
 */
package name.modid.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A Button drawn in the battle UI's dark blue theme: bevelled border, hover and inactive shades, centred text. */
public class CobblemonStyledButton extends Button {
    public CobblemonStyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hover shading applies only to active buttons, so a focused inactive button keeps its
        // inactive look.
        boolean hovered = active && isHoveredOrFocused();
        int x = getX(), y = getY(), right = x + width, bottom = y + height;
        // Layer order matters: once the inner fill covers all but a 1-pixel rim, the outer fill
        // acts as the border, and two 1-pixel strips then add a top highlight and bottom shadow
        // inside it.
        graphics.fill(x, y, right, bottom, !active ? 0xFF1A1E26 : hovered ? 0xFF78B4FF : 0xFF32466E);
        graphics.fill(x + 1, y + 1, right - 1, bottom - 1, !active ? 0xFF22262E : hovered ? 0xFF2C3C5A : 0xFF1C2536);
        graphics.fill(x + 1, y + 1, right - 1, y + 2, !active ? 0xFF2A2E36 : 0xFF506EA0);
        graphics.fill(x + 1, bottom - 2, right - 1, bottom - 1, 0xFF0F141E);
        // Centring assumes 8-pixel text, e.g. a 20-pixel button puts the text at y + 6.
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFF808080);
    }
}
