// Stand-in for Minecraft's Player entity.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final GameProfile profile;

    public Player(GameProfile profile) {
        super(profile.getId(), profile.getName());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
}
