// Stand-in for SpongePowered Mixin's Mixins: the launcher registers the mixin configs (JSON on the class path) here.
package org.spongepowered.asm.mixin;

import org.spongepowered.asm.mixin.transformer.MixinWeaver;

public final class Mixins {
    private Mixins() {}

    public static void addConfiguration(String configFile) {
        MixinWeaver.addConfiguration(configFile);
    }
}
