// Stand-in for Minecraft's Entity: an id and a name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

import java.util.UUID;

public class Entity {
    private final UUID uuid;
    private final String name;

    public Entity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }
}
