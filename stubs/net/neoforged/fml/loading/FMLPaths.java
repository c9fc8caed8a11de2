/* Stand-in for the host: written from this project's calls. */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path root = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Every path is resolved against the game directory the loader was started with. */
    public static void loadAbsolutePaths(Path gameDirectory) {
        // Unlike FML, this creates no directories.
        root = gameDirectory.toAbsolutePath();
    }

    public Path get() {
        return root.resolve(relative);
    }
}
