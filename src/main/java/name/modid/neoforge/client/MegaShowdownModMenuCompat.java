/*
 * Adds a screen factory for the mega_showdown mod id to Mod Menu's static factory map through
 * reflection, so Mod Menu can open MegaShowdownCompatConfigScreen for it.
 */
package name.modid.neoforge.client;

import java.lang.reflect.Field;
import java.util.Map;

import name.modid.CobblemonBattleExtras;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class MegaShowdownModMenuCompat {
    private MegaShowdownModMenuCompat() {
    }

    public static void registerProvidedConfigScreen() {
        // Does nothing unless both mods are loaded.
        if (!ModList.get().isLoaded("mod_menu") || !ModList.get().isLoaded("mega_showdown")) {
            return;
        }

        try {
            Class<?> modMenuClass = Class.forName("com.terraformersmc.mod_menu.ModMenu");
            Field field = modMenuClass.getDeclaredField("configScreenFactories");
            field.setAccessible(true);
            // get(null) reads a static field; if the value is not a Map, the method returns
            // without logging.
            Object value = field.get(null);
            if (!(value instanceof Map<?, ?>)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, IConfigScreenFactory> factories = (Map<String, IConfigScreenFactory>) value;
            // putIfAbsent keeps any factory already registered for that id.
            factories.putIfAbsent("mega_showdown", (modContainer, parent) -> new MegaShowdownCompatConfigScreen(parent));
            CobblemonBattleExtras.LOGGER.info("Registered Mega Showdown config screen with NeoForge Mod Menu compat.");
        } catch (Throwable t) {
            CobblemonBattleExtras.LOGGER.warn("Failed to register Mega Showdown config screen with NeoForge Mod Menu compat.", t);
        }
    }
}
