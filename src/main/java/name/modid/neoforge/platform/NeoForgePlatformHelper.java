/*
 * Answers the shared code's loader queries with NeoForge's ModList and FMLPaths.
 */
package name.modid.neoforge.platform;

import name.modid.platform.services.IPlatformHelper;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import java.nio.file.Path;

public class NeoForgePlatformHelper implements IPlatformHelper {
    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Path getConfigDir() {
        // Resolves to the current config directory; the tests redirect it with
        // FMLPaths.loadAbsolutePaths.
        return FMLPaths.CONFIGDIR.get();
    }
}
