/*
 * Static helpers that take a World plus a BlockPos or x/z pair and call the matching World, Block,
 * biome or Entity member on the split coordinates, so callers pass one position instead of three
 * ints. isLoaded combines a height range check with two chunk-level checks, and the three colour
 * getters share one 3x3 averaging routine chosen by a kind code.
 */
package dev.norvatec.livinghorizons.compat;

import dev.norvatec.livinghorizons.client.ModernWater;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

/**
 * Thin helpers wrapping the 1.7.10 world, block, biome and entity lookups used across the mod.
 */
public final class Worlds {

    /**
     * Never instantiated; every member is static.
     */
    private Worlds() {}

    public static Block block(World level, BlockPos pos) {
        return level.func_147439_a(pos.getX(), pos.getY(), pos.getZ());
    }

    public static int meta(World level, BlockPos pos) {
        return level.func_72805_g(pos.getX(), pos.getY(), pos.getZ());
    }

    public static Material material(World level, BlockPos pos) {
        return block(level, pos).func_149688_o();
    }

    public static boolean isAir(World level, BlockPos pos) {
        return block(level, pos).func_149688_o() == Material.field_151579_a;
    }

    public static boolean isLoaded(World level, int x, int z) {
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives:
        // x = 15 gives chunk 0, and x = -1 gives chunk -1. Both the provider check and the negated
        // chunk check must pass.
        return level.func_72863_F().func_73149_a(x >> 4, z >> 4)
                && !level.func_72964_e(x >> 4, z >> 4).func_76621_g();
    }

    public static boolean isLoaded(World level, BlockPos pos) {
        // Heights outside 0..255 count as unloaded before any chunk is looked up, so y = 256 is
        // false even inside a loaded chunk.
        return pos.getY() >= 0 && pos.getY() < 256 && isLoaded(level, pos.getX(), pos.getZ());
    }

    public static int skyLight(World level, BlockPos pos) {
        return level.func_72972_b(EnumSkyBlock.Sky, pos.getX(), pos.getY(), pos.getZ());
    }

    public static int blockLight(World level, BlockPos pos) {
        return level.func_72972_b(EnumSkyBlock.Block, pos.getX(), pos.getY(), pos.getZ());
    }

    public static BiomeGenBase biome(World level, BlockPos pos) {
        return level.func_72807_a(pos.getX(), pos.getZ());
    }

    public static int grassColor(World level, int x, int y, int z) {
        return biomeAverage(level, x, y, z, 0);
    }

    public static int foliageColor(World level, int x, int y, int z) {
        return biomeAverage(level, x, y, z, 1);
    }

    public static int waterColor(World level, int x, int y, int z) {
        return biomeAverage(level, x, y, z, 2);
    }

    // average the colour (0 = grass, 1 = foliage, 2 = water) over the 3x3 column neighbourhood
    private static int biomeAverage(World level, int x, int y, int z, int kind) {
        int r = 0;
        int g = 0;
        int b = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // Each of the nine columns uses its own biome. Any kind other than 0 or 1 takes
                // the water branch, whose tint depends only on the biome and not on x, y or z.
                BiomeGenBase biome = level.func_72807_a(x + dx, z + dz);
                int c = kind == 0
                        ? biome.func_150558_b(x + dx, y, z + dz)
                        : kind == 1 ? biome.func_150571_c(x + dx, y, z + dz) : ModernWater.surfaceTint(biome);
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
        }
        // Each channel sum is at most 9 * 255 = 2295, so the truncated quotient stays in 0..255
        // and never spills into the next channel; a red sum of 1000 gives 111. Alpha bits were
        // masked off and stay zero.
        return (r / 9) << 16 | (g / 9) << 8 | (b / 9);
    }

    public static boolean hasSkyLight(World level) {
        return !level.field_73011_w.field_76576_e;
    }

    public static boolean isDay(World level) {
        return level.func_72967_a(1.0f) < 4;
    }

    public static int precipitationHeight(World level, int x, int z) {
        return level.func_72874_g(x, z);
    }

    public static double feetY(Entity entity) {
        return entity.field_70121_D.field_72338_b;
    }

    public static double eyeY(Entity entity) {
        return entity.field_70163_u - entity.field_70129_M + 1.62;
    }
}
