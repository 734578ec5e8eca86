// Stand-in for Minecraft's Style: colour and bold/italic flags of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false);
    private final TextColor color;
    private final boolean bold;
    private final boolean italic;

    private Style(TextColor color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold; }

    public boolean isItalic() { return italic; }

    public Style withColor(int rgb) { return new Style(TextColor.fromRgb(rgb), bold, italic); }

    public Style withColor(TextColor c) { return new Style(c, bold, italic); }

    public Style withColor(ChatFormatting format) { return format.getColor() == null ? this : withColor(format.getColor()); }

    public Style withBold(Boolean b) { return new Style(color, b != null && b, italic); }

    public Style withItalic(Boolean i) { return new Style(color, bold, i != null && i); }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return withBold(true);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        return withColor(format);
    }
}
