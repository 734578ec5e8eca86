package name.modid.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class CobblemonStyledButton extends Button {
    public CobblemonStyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }
}
