// Stand-in for Forge's game paths.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only CONFIGDIR is defined here, while Forge's enum also has GAMEDIR, MODSDIR and others.
     */
    CONFIGDIR;

    private static Path gameDir;

    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory;
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
