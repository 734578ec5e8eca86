// Stand-in for Minecraft's ItemStack: a held item with its hover name (the item itself is the name).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final String name;

    public ItemStack(String name) { this.name = name; }

    public boolean isEmpty() { return name == null || name.isEmpty(); }

    public Component getHoverName() { return Component.literal(isEmpty() ? "Air" : name); }
}
