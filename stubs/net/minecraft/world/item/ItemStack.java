// Stand-in for Minecraft's ItemStack: a held item, whose hover name is its item's name in the game's language.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }

    public boolean isEmpty() { return item == null; }

    /**
     * Custom names are ignored here, unlike Minecraft.
     */
    public Component getHoverName() { return isEmpty() ? Component.literal("Air") : Component.translatable(item.getDescriptionId()); }
}
