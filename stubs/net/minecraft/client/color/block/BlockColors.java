/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The tint sources of each block, by tint index: grass and the green leaves take their biome's colour. */
public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        BlockTintSource grass = (state, level, pos) -> BiomeColors.getAverageGrassColor(level, pos);
        BlockTintSource foliage = (state, level, pos) -> BiomeColors.getAverageFoliageColor(level, pos);
        // Only these blocks get tints here; the real game also registers tints for other blocks,
        // such as water and redstone wire.
        for (Block block : List.of(Blocks.GRASS_BLOCK, Blocks.SHORT_GRASS, Blocks.FERN, Blocks.TALL_GRASS)) {
            sources.put(block, List.of(grass));
        }
        for (Block block : List.of(Blocks.OAK_LEAVES, Blocks.SPRUCE_LEAVES, Blocks.BIRCH_LEAVES, Blocks.JUNGLE_LEAVES,
                Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES, Blocks.MANGROVE_LEAVES, Blocks.VINE)) {
            sources.put(block, List.of(foliage));
        }
    }

    /** The source for the tint index, or null when the block has none there. */
    public BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> list = sources.get(state.getBlock());
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
