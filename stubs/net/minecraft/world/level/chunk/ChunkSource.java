/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

// The loaded chunks; a chunk loads (empty) the first time it is asked for.
public class ChunkSource {
    private final int minY;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(int minY) {
        this.minY = minY;
    }

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> new LevelChunk(minY));
    }
}
