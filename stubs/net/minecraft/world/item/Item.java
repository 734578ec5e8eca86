// Stand-in for Minecraft's Item: an item type, known by its description id (item.cobblemon.choice_band).
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }
}
