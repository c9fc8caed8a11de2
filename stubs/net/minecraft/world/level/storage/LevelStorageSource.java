/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;

// Each saved world is a folder named after it under the saves folder, holding its level.dat.
public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getBaseDir() {
        return baseDir;
    }

    public boolean levelExists(String name) {
        return Files.isRegularFile(baseDir.resolve(name).resolve("level.dat"));
    }
}
