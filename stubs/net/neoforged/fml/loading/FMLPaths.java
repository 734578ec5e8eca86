// Stand-in for NeoForge's FMLPaths: the game directory and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Has only GAMEDIR and CONFIGDIR; NeoForge's FMLPaths also has MODSDIR and FMLCONFIG.
 */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path root = Path.of(System.getProperty("neoforge.gameDir", ".")).toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath().normalize(); }

    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }
}
