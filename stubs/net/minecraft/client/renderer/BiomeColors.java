/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** The stand-in levels carry no biome colours, so every position gets the default biome tint. */
public final class BiomeColors {
    private static final int DEFAULT_GRASS_COLOR = 0x91BD59;
    private static final int DEFAULT_FOLIAGE_COLOR = 0x48B518;
    private static final int DEFAULT_WATER_COLOR = 0x3F76E4;

    private BiomeColors() {
    }

    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return DEFAULT_GRASS_COLOR;
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return DEFAULT_FOLIAGE_COLOR;
    }

    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return DEFAULT_WATER_COLOR;
    }
}
