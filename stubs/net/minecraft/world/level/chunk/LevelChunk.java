/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// A 16-wide column of blocks kept in 16-high sections (none for all air, one state for a uniform
// section); heightmaps are worked out from the blocks when first asked and again after a change.
public class LevelChunk {
    private static final int UNKNOWN = Integer.MIN_VALUE;

    private final int minY;
    private final Section[] sections;
    private final int[][] heights = new int[Heightmap.Types.values().length][256];
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();

    public LevelChunk(int minY) {
        this(minY, 384);
    }

    public LevelChunk(int minY, int height) {
        this.minY = minY;
        this.sections = new Section[(height + 15) >> 4];
        for (int[] h : heights) Arrays.fill(h, UNKNOWN);
    }

    private static int column(int x, int z) {
        return (z & 15) << 4 | (x & 15);
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | column(x, z);
    }

    private BlockState get(int x, int y, int z) {
        int s = (y - minY) >> 4;
        if (s < 0 || s >= sections.length || sections[s] == null) return Blocks.AIR.defaultBlockState();
        return sections[s].get(index(x, y, z));
    }

    public BlockState getBlockState(BlockPos pos) {
        return get(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Only the block, heights and light sources change: no block entity, no placement callbacks
     * and no old state returned, unlike the game.
     */
    public void setBlockState(BlockPos pos, BlockState state) {
        int s = (pos.getY() - minY) >> 4;
        if (s < 0 || s >= sections.length) return;
        if (sections[s] == null) {
            if (state.isAir()) return;
            sections[s] = new Section(Blocks.AIR.defaultBlockState());
        }
        sections[s].set(index(pos.getX(), pos.getY(), pos.getZ()), state);
        int col = column(pos.getX(), pos.getZ());
        for (int[] h : heights) h[col] = UNKNOWN;
        int emission = state.getLightEmission();
        if (emission > 0) lightSources.put(pos.immutable(), emission);
        else if (!lightSources.isEmpty()) lightSources.remove(pos);
    }

    // Turns sections that hold a single state back into uniform ones (after generation).
    void compact() {
        for (int s = 0; s < sections.length; s++) {
            Section section = sections[s];
            if (section == null || section.states == null) continue;
            BlockState first = section.states[0];
            boolean same = true;
            for (BlockState state : section.states) {
                if (state != first) {
                    same = false;
                    break;
                }
            }
            if (same) sections[s] = first.isAir() ? null : new Section(first);
        }
    }

    // One above the highest block that the heightmap type counts, or the bottom of the world.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Gives one above the top counted block, or minY for an empty column, as the level's
        // getHeight does; the game's chunk method gives one less, so minY - 1 when empty.
        int col = column(x, z);
        int[] h = heights[type.ordinal()];
        if (h[col] == UNKNOWN) h[col] = scan(type.isOpaque(), x, z);
        return h[col];
    }

    private int scan(Predicate<BlockState> counts, int x, int z) {
        int index = column(x, z);
        for (int s = sections.length - 1; s >= 0; s--) {
            Section section = sections[s];
            if (section == null) continue;
            int bottom = minY + (s << 4);
            if (section.states == null) {
                if (counts.test(section.uniform)) return bottom + 16;
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (counts.test(section.states[y << 8 | index])) return bottom + y + 1;
            }
        }
        return minY;
    }

    public void forEachLightSource(BiConsumer<BlockPos, Integer> action) {
        lightSources.forEach(action);
    }

    private static final class Section {
        private final BlockState uniform;
        private BlockState[] states;

        Section(BlockState uniform) {
            this.uniform = uniform;
        }

        BlockState get(int i) {
            return states == null ? uniform : states[i];
        }

        void set(int i, BlockState state) {
            if (states == null) {
                if (state == uniform) return;
                states = new BlockState[4096];
                Arrays.fill(states, uniform);
            }
            states[i] = state;
        }
    }
}
