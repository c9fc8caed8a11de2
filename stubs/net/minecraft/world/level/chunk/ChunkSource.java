/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.level.levelgen.PlainWorldGenerator;

// The loaded chunks. Without a generator a chunk loads empty the first time it is asked for; with
// one, every chunk inside the generator's bounds counts as present and is generated on first use.
public class ChunkSource {
    private final int minY;
    private final int height;
    private final @Nullable PlainWorldGenerator generator;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(int minY) {
        this(minY, 384, null);
    }

    public ChunkSource(int minY, int height, @Nullable PlainWorldGenerator generator) {
        this.minY = minY;
        this.height = height;
        this.generator = generator;
    }

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public @Nullable PlainWorldGenerator generator() {
        return generator;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(key(x, z)) || generator != null && generator.inBounds(x, z);
    }

    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(key(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(minY, height);
            if (generator != null && generator.inBounds(x, z)) {
                generator.generate(chunk, x, z, minY);
                chunk.compact();
            }
            chunks.put(key(x, z), chunk);
        }
        return chunk;
    }
}
