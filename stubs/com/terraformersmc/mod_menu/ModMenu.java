// Stand-in for Mod Menu (NeoForge port): the config screen factories that its mod list opens, by mod id.
package com.terraformersmc.mod_menu;

import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import java.util.HashMap;
import java.util.Map;

public final class ModMenu {
    private static final Map<String, IConfigScreenFactory> configScreenFactories = new HashMap<>();

    private ModMenu() {}

    public static IConfigScreenFactory getConfigScreenFactory(String modId) { return configScreenFactories.get(modId); }
}
