// Stand-in for NeoForge's mod loader (FML): reads each META-INF/neoforge.mods.toml on the class path, registers its mixin
// configs, finds the client @Mod class of each mod id in the same class path root, constructs it with its mod event bus
// and container, then posts the payload registration and client setup events on those buses.
package net.neoforged.fml;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.spongepowered.asm.mixin.Mixins;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([a-z0-9_]+)\"", Pattern.MULTILINE);
    private static final Pattern MIXIN_CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final List<ModContainer> loaded = new ArrayList<>();

    private ModLoader() {}

    /** Loads every mod on the class path (once) and runs its setup; returns the containers. */
    public static synchronized List<ModContainer> loadMods() {
        // A second call returns the same list without scanning again.
        if (!loaded.isEmpty()) return loaded;
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                Path root = Path.of(url.toURI()).getParent().getParent();
                String toml = Files.readString(Path.of(url.toURI()));
                Matcher mixins = MIXIN_CONFIG.matcher(toml);
                while (mixins.find()) Mixins.addConfiguration(mixins.group(1));
                Matcher modId = MOD_ID.matcher(toml);
                // Only the first modId of each file is used, and a file without one still has its
                // mixin configs registered, while NeoForge loads every [[mods]] entry.
                if (!modId.find()) continue;
                ModContainer container = new ModContainer(modId.group(1));
                ModList.get().add(container);
                construct(findEntryClass(root, container.getModId()), container);
                loaded.add(container);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // Only these two events are posted, after every mod is constructed; NeoForge's loader also
        // posts others such as FMLCommonSetupEvent.
        post(new RegisterPayloadHandlersEvent());
        post(new FMLClientSetupEvent());
        return loaded;
    }

    private static void post(Event event) {
        for (ModContainer container : loaded) container.getEventBus().post(event);
    }

    private static Class<?> findEntryClass(Path root, String modId) throws Exception {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            if (!contains(Files.readAllBytes(file), MOD_ANNOTATION)) continue;
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()));
            Mod mod = type.getAnnotation(Mod.class);
            // Only one class is constructed per mod id, the first found whose dist includes
            // CLIENT.
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) return type;
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    private static void construct(Class<?> type, ModContainer container) throws Exception {
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> param = ctor.getParameterTypes()[i];
            // A parameter of any type other than IEventBus or ModContainer is given Dist.CLIENT.
            args[i] = param == IEventBus.class ? container.getEventBus() : param == ModContainer.class ? container : Dist.CLIENT;
        }
        ctor.newInstance(args);
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
