/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// A 16-wide column of stored blocks; every block not stored is air.
public class LevelChunk {
    private final int minY;
    private final Map<Integer, NavigableMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();

    public LevelChunk(int minY) {
        this.minY = minY;
    }

    private static int column(int x, int z) {
        return (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        NavigableMap<Integer, BlockState> column = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state != null ? state : EmptyBlockGetter.INSTANCE.getBlockState(pos);
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        NavigableMap<Integer, BlockState> column = columns.computeIfAbsent(column(pos.getX(), pos.getZ()), c -> new TreeMap<>());
        if (state.isAir()) column.remove(pos.getY());
        else column.put(pos.getY(), state);
        BlockPos key = pos.immutable();
        int emission = state.getLightEmission();
        if (emission > 0) lightSources.put(key, emission);
        else lightSources.remove(key);
    }

    // One above the highest block that the heightmap type counts, or the bottom of the world.
    public int getHeight(Heightmap.Types type, int x, int z) {
        NavigableMap<Integer, BlockState> column = columns.get(column(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> entry : column.descendingMap().entrySet()) {
                if (type.isOpaque().test(entry.getValue())) return entry.getKey() + 1;
            }
        }
        return minY;
    }

    public void forEachLightSource(BiConsumer<BlockPos, Integer> action) {
        lightSources.forEach(action);
    }
}
