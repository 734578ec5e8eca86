// Stand-in for Minecraft's ClientLevel: the entities the client renders.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class ClientLevel {
    private final List<Entity> entities = new ArrayList<>();

    /**
     * Always empty in this stub, since nothing adds entities.
     */
    public Iterable<Entity> entitiesForRendering() { return entities; }
}
