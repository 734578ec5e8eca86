/*
 * Resolves each platform service once, when this class initialises, through
 * java.util.ServiceLoader with this class's loader. The first provider found is used. If no
 * provider is found, initialisation fails with a NullPointerException that names the interface.
 */
package name.modid.platform;

import name.modid.platform.services.IEventHelper;
import name.modid.platform.services.INetworkHelper;
import name.modid.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

public final class Services {
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);
    public static final IEventHelper EVENTS = load(IEventHelper.class);
    public static final INetworkHelper NETWORK = load(INetworkHelper.class);

    private Services() {
    }

    public static <T> T load(Class<T> clazz) {
        return ServiceLoader.load(clazz, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new NullPointerException("Failed to load service for " + clazz.getName()));
    }
}
