package dev.norvatec.livinghorizons.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Interior vs exterior awareness and local climate, shared by every visual effect.
 *
 * <p>Two signals for enclosure:</p>
 *
 * <ul>
 *   <li><b>Underground depth</b> (below sea level + 8): scales the cave factor.</li>
 *   <li><b>Sky light</b>: dark (&lt; ~0.6) means enclosed; fully lit means open.</li>
 * </ul>
 *
 * <p>With the camera in a fluid, or in a dimension without sky light, neither signal applies.</p>
 */
public final class Atmosphere {
    private Atmosphere() {}

    /**
     * Every smoothed value is a pair: the current tick value and its "O" copy from the tick
     * before, which the getters blend by partialTick.
     */
    private static float cave, caveO;
    /** Smoothed sky visibility from the sun raycast. */
    private static float sunVisible, sunVisibleO;
    /** Result of the latest sun raycast (see {@link #tick}). */
    private static float sunTarget = 1f;
    /**
     * Goals persist between climate surveys, so the smoothing keeps easing toward the last survey
     * on the ticks that skip it.
     */
    private static float dry, dryO;
    private static float cold, coldO;
    private static float dryGoal, coldGoal;
    private static float snowstorm, snowstormO;     // 0..1 blizzard intensity (cold * precipitation)
    private static float duststorm, duststormO;     // 0..1 sandstorm intensity (dry * dust episodes)
    private static float wet, wetO;                 // 0..1 outdoor rain under skylight
    private static float sheltered, shelteredO;      // 0..1 enclosure by sky light, independent of depth

    /** Length of one storm-noise cell in game ticks. */
    private static final float EPISODE_TICKS = 3600f;
    /**
     * Compared by identity to detect a level change; reset to null with no level, so the next
     * level always counts as new.
     */
    private static @Nullable ClientLevel climateLevel;
    /** Climate sample offsets (x, z pairs) around the player: the center and four points 24 blocks out. */
    private static final int[] CLIMATE_SAMPLES = {0, 0, 24, 0, -24, 0, 0, 24, 0, -24};

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // Previous values are saved before anything else, including the reset branch, or the
        // getters would blend two values from the same tick.
        caveO = cave;
        sunVisibleO = sunVisible;
        dryO = dry;
        coldO = cold;
        snowstormO = snowstorm;
        duststormO = duststorm;
        wetO = wet;
        shelteredO = sheltered;
        // With no level the current values drop straight to zero; the saved copies let the getters
        // fade out over that one tick.
        if (level == null) {
            sheltered = wet = 0f;
            duststorm = snowstorm = cold = dry = sunVisible = cave = 0f;
            climateLevel = null;
            return;
        }
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 camPos = camera.position();
        BlockPos cameraBlock = BlockPos.containing(camPos);

        // Enclosure from sky light, scaled by depth below sea level for the cave factor.
        float target = 0f;
        float shelterTarget = 0f;
        if (level.dimensionType().hasSkyLight() && camera.getFluidInCamera() == FogType.NONE) {
            float sky = level.getBrightness(LightLayer.SKY, cameraBlock) / 15f;
            // Sky light at or above 0.6 (level 9 of 15) gives 0; level 6 gives 1 - 0.4/0.6 = 0.33;
            // full darkness gives 1.
            float enclosure = 1f - Mth.clamp(sky / 0.6f, 0f, 1f);
            // Depth factor runs from 0 at sea level + 8 to 1 at sea level - 8; with sea level 63,
            // y = 63 gives 0.5.
            float depth = Mth.clamp(((float) level.getSeaLevel() + 8f - (float) camPos.y) / 16f, 0f, 1f);
            target = enclosure * depth;
            // Shelter (walls/roof overhead) is independent of depth.
            shelterTarget = enclosure;
        }
        // Closes 4% of the gap per tick; after 20 ticks about 44% of a step change remains.
        cave += (target - cave) * 0.04f;
        sheltered += (shelterTarget - sheltered) * 0.04f;

        // Climate field: dryness and cold averaged over the sample points, refreshed every 5 ticks
        // (and at once on a level change). Dimensions without sky light skip the scan entirely.
        boolean newLevel = level != climateLevel;
        climateLevel = level;
        if (!level.dimensionType().hasSkyLight()) {
            dryGoal = coldGoal = 0f;
        } else if (newLevel || level.getGameTime() % 5L == 0L) {
            float drySum = 0f, coldSum = 0f;
            for (int s = 0; s < CLIMATE_SAMPLES.length; s += 2) {
                BlockPos sample = cameraBlock.offset(CLIMATE_SAMPLES[s], 0, CLIMATE_SAMPLES[s + 1]);
                drySum += dryness(level, sample);
                coldSum += isCold(level, sample) ? 1f : 0f;
            }
            dryGoal = drySum / (CLIMATE_SAMPLES.length / 2);
            coldGoal = coldSum / (CLIMATE_SAMPLES.length / 2);
        }
        // On a new level, snap the value and its copy to the goal so no fade carries over from the
        // previous world.
        if (newLevel) dry = dryO = dryGoal;
        dry += (dryGoal - dry) * 0.02f;

        if (newLevel) cold = coldO = coldGoal;
        cold += (coldGoal - cold) * 0.02f;

        // Snowstorm = cold AND (snow episode OR precipitation).
        // Duststorm = dry AND dust episode AND daylight.
        float snowGoal = 0f, dustGoal = 0f;
        if (level.dimensionType().hasSkyLight()) {
            // One noise lattice cell spans EPISODE_TICKS game ticks.
            float episodes = level.getGameTime() / EPISODE_TICKS;
            // Noise below 0.5 means no episode and above 0.85 a full one; snow and dust use
            // different salts, so their timelines differ.
            float snowEpisode = smoothstep(0.5f, 0.85f, episodeNoise(episodes, 20903));
            float snowing = level.getRainLevel(1f);
            snowGoal = cold * Math.max(snowEpisode, snowing);
            float dustEpisode = smoothstep(0.5f, 0.85f, episodeNoise(episodes, 53335));
            // Sky darkening of 0 is full day; 11 or more counts as full night.
            float dayness = 1f - Mth.clamp(level.getSkyDarken() / 11f, 0f, 1f);
            // Dryness below 0.3 gives no dust; a savanna-only reading of 0.5 yields about 0.2
            // before the episode and daylight factors.
            dustGoal = smoothstep(0.3f, 1f, dry) * dustEpisode * dayness;
        }
        if (newLevel) snowstorm = snowstormO = snowGoal;
        // Storms move only 0.4% of the gap per tick, so a change takes about 173 ticks to get
        // halfway.
        snowstorm += (snowGoal - snowstorm) * 0.004f;
        if (newLevel) duststorm = duststormO = dustGoal;
        duststorm += (dustGoal - duststorm) * 0.004f;

        // Wet ground: only where the biome actually gets rain. Soaks in at most 1/600 per tick
        // and dries out more slowly, at most 1/3600 per tick.
        float wetGoal = 0f;
        if (level.dimensionType().hasSkyLight()) {
            float rain = level.getRainLevel(1f);
            if (rain > 0f && rainsAt(level, cameraBlock)) wetGoal = rain;
        }
        if (newLevel) wet = wetO = wetGoal;
        // The step is capped rather than proportional, so wet reaches its goal exactly: fully
        // soaking takes at least 600 ticks, fully drying at least 3600.
        wet += wetGoal > wet ? Math.min(wetGoal - wet, 1f / 600f) : Math.max(wetGoal - wet, -1f / 3600f);

        // Sun raycast, 192 blocks toward the sun, every 4 ticks.
        if (level.getGameTime() % 4L == 0L) {
            // Defaults to hidden, so having no camera entity, no sky light, a fluid at the camera
            // or a low sun all count as no sun.
            sunTarget = 0f;
            if (camera.entity() != null && level.dimensionType().hasSkyLight()
                    && camera.getFluidInCamera() == FogType.NONE) {
                Vector3f sunDir = sunDirection(camera, 1f);
                // A sun slightly below the horizon is still traced; below -0.2 it counts as hidden
                // without a raycast.
                if (sunDir.y > -0.2f) {
                    Vec3 far = camPos.add(sunDir.x * 192.0, sunDir.y * 192.0, sunDir.z * 192.0);
                    // Any visual block shape along the 192-block ray hides the sun; fluids are
                    // ignored.
                    HitResult hit = level.clip(new ClipContext(
                            camPos, far, ClipContext.Block.VISUAL,
                            ClipContext.Fluid.NONE, camera.entity()));
                    sunTarget = hit.getType() == HitResult.Type.MISS ? 1f : 0f;
                }
            }
        }
        // The target is only 0 or 1 and updates every 4 ticks; a 25% step per tick softens each
        // flip.
        sunVisible += (sunTarget - sunVisible) * 0.25f;
    }

    public static float dry(float partialTick) {
        return Mth.lerp(partialTick, dryO, dry);
    }

    public static float cold(float partialTick) {
        return Mth.lerp(partialTick, coldO, cold);
    }

    public static float snowstorm(float partialTick) {
        return Mth.lerp(partialTick, snowstormO, snowstorm);
    }

    public static float duststorm(float partialTick) {
        return Mth.lerp(partialTick, duststormO, duststorm);
    }

    /**
     * Storm episode envelope: two value-noise octaves over continuous time, so storms arrive
     * and pass smoothly.
     */
    private static float episodeNoise(float episodes, int salt) {
        // Weights add to 1, so the result stays within [0, 1]; the second octave uses a shifted
        // input and its own salt.
        return 0.65f * valueNoise(episodes, salt) + 0.35f * valueNoise(episodes * 2.3f + 17f, salt * 31 + 7);
    }

    /** smoothstep-interpolated integer-lattice value noise in [0, 1]. */
    private static float valueNoise(float x, int salt) {
        // Floor rather than truncation, so f always lies in [0, 1).
        int i = Mth.floor(x);
        float f = x - i;
        // Smoothstep fade gives zero slope at lattice points, so the curve has no corners.
        f = f * f * (3f - 2f * f);
        return Mth.lerp(f, hash01(i, salt), hash01(i + 1, salt));
    }

    /** Integer hash → [0, 1]. */
    private static float hash01(int x, int salt) {
        // Int multiplication wraps on overflow in Java; these steps only scramble bits.
        int h = x * 668265261 + salt * 374761393;
        h ^= h >>> 15;
        h *= 0x85ebca77;
        h ^= h >>> 13;
        // The low 16 bits map 0 to 0 and 0xffff to exactly 1.
        return (h & 0xffff) / 65535f;
    }

    /**
     * Dryness of a block: 1 = dead-dry (desert/badlands), 0.5 = parched (savanna), 0 = lush.
     */
    public static float dryness(Level level, BlockPos pos) {
        Holder<Biome> holder = level.getBiome(pos);
        // Badlands is checked first, so it reads fully dry whatever its precipitation or
        // temperature.
        if (holder.is(BiomeTags.IS_BADLANDS)) return 1f;
        Biome biome = holder.value();
        // Any precipitation, or a base temperature below 1.5, means lush; only hot biomes without
        // precipitation get past here.
        if (biome.hasPrecipitation() || biome.getBaseTemperature() < 1.5f) return 0f;
        return holder.is(BiomeTags.IS_SAVANNA) ? 0.5f : 1f;
    }

    public static float wet(float partialTick) {
        return Mth.lerp(partialTick, wetO, wet);
    }

    public static float sheltered(float partialTick) {
        return Mth.lerp(partialTick, shelteredO, sheltered);
    }

    /** Does precipitation fall as rain here (not snow, not none)? */
    private static boolean rainsAt(Level level, BlockPos pos) {
        return level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel())
                == Biome.Precipitation.RAIN;
    }

    public static boolean isCold(Level level, BlockPos pos) {
        return level.getBiome(pos).value().coldEnoughToSnow(pos, level.getSeaLevel());
    }

    public static float cave(float partialTick) {
        return Mth.lerp(partialTick, caveO, cave);
    }

    /** Smoothed sky visibility (0..1), for effects that should fade with the sun hidden. */
    public static float sunVisible(float partialTick) {
        return Mth.lerp(partialTick, sunVisibleO, sunVisible);
    }

    /** Unit vector toward the sun, from the sun angle attribute. */
    public static Vector3f sunDirection(Camera camera, float partialTick) {
        float degrees = camera.attributeProbe().getValue(EnvironmentAttributes.SUN_ANGLE, partialTick);
        float rad = degrees * Mth.DEG_TO_RAD;
        // Angle 0 points straight up (0, 1, 0) and 90 degrees gives (-1, 0, 0); z is always 0.
        return new Vector3f(-Mth.sin(rad), Mth.cos(rad), 0f);
    }

    public static float daylight(Camera camera, float partialTick) {
        float level = camera.attributeProbe().getValue(
                EnvironmentAttributes.SKY_LIGHT_LEVEL, partialTick);
        return Mth.clamp(level / 15f, 0f, 1f);
    }

    /** Moon phase brightness: 1 at phase index 0, 0 at phase index 4. */
    public static float moonBrightness(Camera camera) {
        int phase = camera.attributeProbe().getValue(EnvironmentAttributes.MOON_PHASE, 1f).index();
        // Phase 0 gives 1, phases 2 and 6 give 0.5, phase 7 gives 0.75.
        return Math.abs(phase - 4) / 4f;   // phases go 0..7
    }

    public static float smoothstep(float a, float b, float t) {
        // Requires a different from b, or this divides by zero; smoothstep(0.5, 0.85, 0.675) gives
        // 0.5.
        t = Mth.clamp((t - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
