/*
 * Loader-neutral queries for whether a mod is present and where config files live.
 */
package name.modid.platform.services;

import java.nio.file.Path;

public interface IPlatformHelper {
    boolean isModLoaded(String modId);

    Path getConfigDir();
}
