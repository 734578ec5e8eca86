// Stand-in for Minecraft's Style: the colour of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() { return color; }

    public Style withColor(int rgb) { return new Style(TextColor.fromRgb(rgb)); }

    public Style withColor(ChatFormatting format) { return format.getColor() == null ? this : withColor(format.getColor()); }
}
