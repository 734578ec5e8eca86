// Stand-in for Minecraft's ChatFormatting: the chat colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only LIGHT_PURPLE exists here. Minecraft defines every chat colour and style.
     */
    LIGHT_PURPLE(0xFF55FF);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public Integer getColor() { return color; }
}
