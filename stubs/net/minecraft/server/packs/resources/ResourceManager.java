// Stand-in for Minecraft's ResourceManager: finds assets/<namespace>/<path> in the given folders, then on the class path.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ResourceManager {
    private final List<Path> packRoots = new ArrayList<>();

    public void addPack(Path root) { packRoots.add(root); }

    public Optional<Resource> getResource(ResourceLocation id) {
        String relative = "assets/" + id.getNamespace() + "/" + id.getPath();
        for (Path root : packRoots) {
            Path file = root.resolve(relative);
            if (Files.isRegularFile(file)) {
                try {
                    return Optional.of(new Resource(file.toUri().toURL()));
                } catch (MalformedURLException ignored) {
                }
            }
        }
        URL url = ResourceManager.class.getClassLoader().getResource(relative);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
