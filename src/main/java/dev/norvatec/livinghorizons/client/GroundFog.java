package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Evening ground fog: a thin cotton floor that pools in the low spots.
 * Once a second it surveys the local terrain, estimates where a floor would
 * settle, and works out how much fog there is from the time of day, the
 * biome, dryness, rain and nearby water. Between surveys the values ease
 * toward their targets every tick.
 *
 * <p>Off when the mod or the setting is off, in dimensions without skylight
 * or with fixed time, during thunder and in excluded places.
 */
public final class GroundFog {
    private GroundFog() {
    }

    private static final int GRID = 11;
    private static final int SPACING = 5;
    private static final int[] HEIGHTS = new int[GRID * GRID];
    private static final float MAX_DENSITY = 0.07f;

    private static float floor = Float.NaN;
    private static float floorTarget;
    private static float water;
    private static float density;
    private static float densityTarget;
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (level == null || !cfg.enabled || !cfg.groundFog
                || !level.dimensionType().hasSkyLight()
                || level.dimensionType().hasFixedTime()) {
            densityTarget = 0f;
            density = 0f;
            floor = Float.NaN;
            return;
        }
        Vec3 camera = mc.gameRenderer.mainCamera().position();
        if (level.getGameTime() % 20L == 0L || Float.isNaN(floor)) {
            survey(level, camera);
            densityTarget = target(level, camera, cfg);
        }
        if (Float.isNaN(floor)) floor = floorTarget;
        // Gentle ramps: fog must rise slowly, never snap.
        floor += (floorTarget - floor) * 0.04f;
        density += (densityTarget - density) * 0.02f;
    }

    private static void survey(ClientLevel level, Vec3 camera) {
        int cx = Mth.floor(camera.x);
        int cz = Mth.floor(camera.z);
        int n = 0;
        int wet = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                int x = cx + (i - GRID / 2) * SPACING;
                int z = cz + (j - GRID / 2) * SPACING;
                if (!level.hasChunk(x >> 4, z >> 4)) continue; // loading edge
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                HEIGHTS[n++] = y;
                if (level.getFluidState(pos.set(x, y - 1, z)).is(FluidTags.WATER)) wet++;
            }
        }
        if (n == 0) return;
        Arrays.sort(HEIGHTS, 0, n);
        // Floor = roughly the 17th percentile of local ground: fog settles
        // in the low spots, hilltops stay above the cotton.
        floorTarget = HEIGHTS[n / 6];
        water = (float) wet / n;
    }

    private static float target(ClientLevel level, Vec3 camera, LivingHorizonsConfig cfg) {
        if (level.isThundering() || Exclusions.active()) return 0f;
        // Rises after sunset, gathers further through the night and fades
        // out in the early morning.
        long clock = Math.floorMod(level.getOverworldClockTime(), 24000L);
        float vesper;
        if (clock >= 12000L) {
            vesper = 0.55f * Atmosphere.smoothstep(12500f, 14000f, clock)
                    + 0.45f * Atmosphere.smoothstep(18000f, 23500f, clock);
        } else {
            vesper = 1f - Atmosphere.smoothstep(300f, 1800f, clock);
        }
        Holder<Biome> biome = level.getBiome(BlockPos.containing(camera));
        // Open ocean gets less; swamps keep a haze at any time of day.
        if (biome.is(BiomeTags.IS_OCEAN) && water > 0.8f) vesper *= 0.4f;
        float haze = biome.is(Biomes.SWAMP) || biome.is(Biomes.MANGROVE_SWAMP) ? 0.35f : 0f;
        vesper = Math.max(vesper, haze);
        vesper *= 1f - Atmosphere.dry(1f);
        vesper *= 1f - level.getRainLevel(1f);
        vesper *= 1f + 0.3f * water; // near water: extra fog
        return vesper * MAX_DENSITY * (float) cfg.groundFogDensity * 2f;
    }

    /** The density to use this frame; tiny values count as none. */
    public static float density(float partialTick) {
        return density < 0.0005f ? 0f : density;
    }

    public static float top() {
        float depth = 2.5f + 5.5f * Mth.clamp(density / MAX_DENSITY, 0f, 1f);
        return (Float.isNaN(floor) ? 64f : floor) + depth;
    }

    /** Debug line with the survey state. */
    public static String debug() {
        return String.format("floor=%.1f top=%.1f density=%.4f water=%.2f",
                floor, top(), density, water);
    }
}
