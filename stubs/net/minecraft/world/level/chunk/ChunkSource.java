/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.PlainWorldGenerator;

// The loaded chunks. Without a generator a chunk loads empty the first time it is asked for; with
// one, every chunk inside the generator's bounds counts as present and is generated on first use.
public class ChunkSource {
    private final int minY;
    private final int height;
    private final @Nullable PlainWorldGenerator generator;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    // Fluid blocks due for a flow step, with the game time it is due at.
    private final Map<BlockPos, Long> fluidTicks = new LinkedHashMap<>();
    /**
     * In the game block entities are kept per chunk; here one map holds all of them.
     */
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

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
                // The generator's springs start flowing on the next tick.
                BlockPos spring = generator.spring();
                if (spring != null && spring.getX() >> 4 == x && spring.getZ() >> 4 == z) fluidTicks.put(spring, 0L);
            }
            chunks.put(key(x, z), chunk);
        }
        return chunk;
    }

    // The block entities of the loaded chunks, by position.
    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    /**
     * The game schedules fluid ticks on the level, not on the chunk source.
     */
    public void scheduleFluidTick(BlockPos pos, long due) {
        fluidTicks.putIfAbsent(pos.immutable(), due);
    }

    // Takes out the fluid ticks due by the given time, oldest first.
    public List<BlockPos> takeDueFluidTicks(long now) {
        List<BlockPos> due = new ArrayList<>();
        fluidTicks.entrySet().removeIf(entry -> entry.getValue() <= now && due.add(entry.getKey()));
        return due;
    }
}
