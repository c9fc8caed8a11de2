package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Biome mood for the fog.
 *
 * Body color: each biome's profile color, re-lit to the luminance of the current fog color.
 *
 * Mist: how much the fog closes in. Humid biomes thicken when it rains.
 *
 * Tint: how strongly the fog color is washed toward the biome color.
 *
 * All three are surveyed at the camera and four points around it, then smoothed over time.
 */
public final class BiomeFog {
    private BiomeFog() {}

    /**
     * One biome's fog color, mist thickness, tint strength, and whether rain thickens its mist.
     */
    private static final class Profile {
        final float r, g, b, mist, tint;
        final boolean humid;

        Profile(float r, float g, float b, float mist, float tint, boolean humid) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.mist = mist;
            this.tint = tint;
            this.humid = humid;
        }
    }

    /**
     * White with zero mist and tint, so it adds no weight to the color average but still dilutes
     * the mist and tint averages.
     */
    private static final Profile NONE = new Profile(1f, 1f, 1f, 0.0f, 0.0f, false);
    /**
     * Keyed by the id path alone, so the namespace is ignored when matching.
     */
    private static final Map<String, Profile> BY_NAME = Map.ofEntries(
            // Swamps — murky green, thick.
            Map.entry("swamp", new Profile(0.58f, 0.70f, 0.24f, 0.85f, 0.85f, true)),
            Map.entry("mangrove_swamp", new Profile(0.50f, 0.66f, 0.32f, 0.80f, 0.80f, true)),
            // Desert — warm wash, never thickens with rain.
            Map.entry("desert", new Profile(1.00f, 0.68f, 0.38f, 0.32f, 0.80f, false)),
            Map.entry("dark_forest", new Profile(0.55f, 0.63f, 0.55f, 0.50f, 0.50f, true)),
            Map.entry("pale_garden", new Profile(0.80f, 0.82f, 0.82f, 0.70f, 0.70f, true)),
            Map.entry("cherry_grove", new Profile(1.00f, 0.82f, 0.90f, 0.30f, 0.50f, false)),
            Map.entry("mushroom_fields", new Profile(0.84f, 0.70f, 0.88f, 0.40f, 0.55f, true)),
            // Birch forests — pale, light mist.
            Map.entry("birch_forest", new Profile(0.88f, 0.92f, 0.80f, 0.20f, 0.30f, true)),
            Map.entry("old_growth_birch_forest",
                    new Profile(0.88f, 0.92f, 0.80f, 0.22f, 0.30f, true)),
            // Warm waters.
            Map.entry("warm_ocean", new Profile(0.56f, 0.84f, 0.88f, 0.15f, 0.40f, true)),
            Map.entry("lukewarm_ocean", new Profile(0.58f, 0.80f, 0.90f, 0.14f, 0.35f, true)),
            Map.entry("deep_lukewarm_ocean",
                    new Profile(0.58f, 0.80f, 0.90f, 0.14f, 0.35f, true)));
    // Tag fallbacks for biomes without a named profile.
    private static final Profile BADLANDS = new Profile(0.98f, 0.55f, 0.32f, 0.30f, 0.72f, false);
    /**
     * Fallbacks are tried in the order of the tag checks in lookUp; the first match wins.
     */
    private static final Profile JUNGLE = new Profile(0.70f, 0.84f, 0.70f, 0.40f, 0.40f, true);
    private static final Profile SAVANNA = new Profile(0.96f, 0.84f, 0.60f, 0.22f, 0.45f, false);
    private static final Profile TAIGA = new Profile(0.70f, 0.78f, 0.84f, 0.35f, 0.45f, true);
    private static final Profile OCEAN = new Profile(0.60f, 0.74f, 0.90f, 0.14f, 0.30f, true);

    /** Reference fog luminance the profile colors are scaled against. */
    private static final float NOON_LUMA = 0.83f;

    /** Sample offsets (x, z pairs): the camera (counted twice) and four points 20 blocks out. */
    private static final int[] SAMPLES = {0, 0, 0, 0, 20, 0, -20, 0, 0, 20, 0, -20};

    /** One profile per biome instance; cleared on level change. */
    private static final Map<Biome, Profile> CACHE = new IdentityHashMap<>();

    /**
     * Colors start white; each field keeps a previous-tick copy for interpolation and a goal that
     * persists between surveys.
     */
    private static float r = 1f, g = 1f, b = 1f;
    private static float mist, tint;
    private static float rO = 1f, gO = 1f, bO = 1f, mistO, tintO;
    private static float rGoal = 1f, gGoal = 1f, bGoal = 1f, mistGoal, tintGoal;
    private static @Nullable ClientLevel lastLevel;

    public static void tick(Minecraft mc) {
        // Previous values are saved first, so the getters still interpolate when the disabled
        // branch lets mist and tint ease to zero.
        rO = r;
        gO = g;
        bO = b;
        mistO = mist;
        tintO = tint;
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // When disabled or without sky light, only mist and tint fade out; the color goal is kept,
        // and the cache is cleared only when there is no level.
        if (level == null || !cfg.enabled || !cfg.biomeFog || !level.dimensionType().hasSkyLight()) {
            tintGoal = mistGoal = 0f;
            if (level == null) {
                CACHE.clear();
                lastLevel = null;
            }
        } else {
            boolean newLevel = level != lastLevel;
            lastLevel = level;
            // The cache compares Biome objects by identity, so entries from the previous level are
            // dropped rather than matched.
            if (newLevel) CACHE.clear();
            if (newLevel || level.getGameTime() % 5L == 0L) {
                survey(level, mc.gameRenderer.mainCamera().position());
            }
            // Snap every value and its copy on a new level and return before the lerp, so the old
            // world's fog does not fade across.
            if (newLevel) {
                r = rO = rGoal;
                g = gO = gGoal;
                b = bO = bGoal;
                mist = mistO = mistGoal;
                tint = tintO = tintGoal;
                return;
            }
        }
        // Slow lerp toward the surveyed goals.
        r += (rGoal - r) * 0.02f;
        g += (gGoal - g) * 0.02f;
        b += (bGoal - b) * 0.02f;
        mist += (mistGoal - mist) * 0.02f;
        tint += (tintGoal - tint) * 0.02f;
    }

    private static void survey(ClientLevel level, Vec3 camera) {
        BlockPos center = BlockPos.containing(camera);
        float rain = level.getRainLevel(1f);
        float sr = 0f, sg = 0f, sb = 0f, weight = 0f;
        float sumMist = 0f, sumTint = 0f;
        int n = SAMPLES.length / 2;
        for (int s = 0; s < SAMPLES.length; s += 2) {
            BlockPos pos = center.offset(SAMPLES[s], 0, SAMPLES[s + 1]);
            Profile p = profile(level.getBiome(pos));
            // Full rain multiplies humid mist by 1.5; swamp goes from 0.85 to 1.275, and apply
            // clamps this later.
            float m = p.mist * (p.humid ? 1f + 0.5f * rain : 1f);   // humid biomes thicken when it rains
            sumMist += m;
            sumTint += p.tint;
            // Swamp weighs 1.7 while NONE weighs 0, so strongly flavored biomes dominate the
            // blended color.
            float w = p.tint + p.mist;   // color weighted by the biome's tint and mist
            sr += p.r * w;
            sg += p.g * w;
            sb += p.b * w;
            weight += w;
        }
        // If every sample is neutral the weight is 0; the color goals then stay as they were
        // instead of dividing by zero.
        if (weight > 0f) {
            rGoal = sr / weight;
            gGoal = sg / weight;
            bGoal = sb / weight;   // neutral biomes have zero weight and don't shift the color
        }
        // Divided by all six samples, neutral ones included, so a single swamp sample among plains
        // gives mist 0.85 / 6.
        mistGoal = sumMist / n;
        tintGoal = sumTint / n;
    }

    private static Profile profile(Holder<Biome> holder) {
        return CACHE.computeIfAbsent(holder.value(), be -> lookUp(holder));
    }

    private static Profile lookUp(Holder<Biome> holder) {
        // A holder without a key yields an empty name, which matches no entry and falls through to
        // the tag checks.
        String name = holder.unwrapKey().map(BiomeFog::path).orElse("");
        Profile exact = BY_NAME.get(name);
        if (exact != null) return exact;
        if (holder.is(BiomeTags.IS_BADLANDS)) return BADLANDS;
        if (holder.is(BiomeTags.IS_JUNGLE)) return JUNGLE;
        if (holder.is(BiomeTags.IS_SAVANNA)) return SAVANNA;
        // Base temperature must be above 0.1, so colder taiga and ocean biomes fall through.
        if (holder.is(BiomeTags.IS_TAIGA) && holder.value().getBaseTemperature() > 0.1f) return TAIGA;
        if (holder.is(BiomeTags.IS_OCEAN) && holder.value().getBaseTemperature() > 0.1f) return OCEAN;
        // Uses the same 1.5 threshold as Atmosphere.dryness.
        if (!holder.value().hasPrecipitation() && holder.value().getBaseTemperature() >= 1.5f) {
            return BY_NAME.get("desert");   // hot and dry: same read as desert
        }
        return NONE;
    }

    private static String path(ResourceKey<Biome> key) {
        return key.identifier().getPath();
    }

    private static float strength() {
        // Density 0.5 gives strength 1, leaving profile values unscaled.
        return (float) LivingHorizonsConfig.get().biomeFogDensity * 2f;
    }

    /** Current mist thickness scaled by the configured density. */
    public static float mist(float partialTick) {
        return Mth.lerp(partialTick, mistO, mist) * strength();
    }

    /**
     * The biome fog color lit for the given {@code daylight}: 0 = night (a faint blue-tinted
     * floor), 1 = full brightness.
     */
    public static void litColor(float daylight, float[] out) {
        // Daylight 0 gives brightness 0.06 plus a blue-leaning floor of (0.01, 0.02, 0.04);
        // daylight 1 leaves the color unchanged.
        float brightness = Mth.lerp(daylight, 0.06f, 1.0f);
        float night = 1f - daylight;
        out[0] = r * brightness + 0.010f * night;
        out[1] = g * brightness + 0.020f * night;
        out[2] = b * brightness + 0.040f * night;
    }

    /**
     * Applies the color wash and pulls the fog, sky and cloud distances in by the mist.
     */
    public static void apply(FogData fog, Camera camera, float partialTick) {
        float s = strength();
        // Capped at 0.97 so some of the original fog color always remains.
        float amount = Mth.clamp(Mth.lerp(partialTick, tintO, tint) * s, 0f, 0.97f);
        float thick = Mth.lerp(partialTick, mistO, mist) * s;
        if (amount < 0.005f && thick < 0.005f) return;

        // Wash toward the biome color, scaled to the luminance of the current fog color.
        float cr = Mth.lerp(partialTick, rO, r), cg = Mth.lerp(partialTick, gO, g);
        float cb = Mth.lerp(partialTick, bO, b);
        // Rec. 709 luminance weights.
        float luma = 0.2126f * fog.color.x + 0.7152f * fog.color.y + 0.0722f * fog.color.z;
        // Fog at NOON_LUMA keeps the profile color as is; fog at luma 0.415 halves it.
        float lumaScale = luma / NOON_LUMA;   // follow the day: dark at night, lit by day
        fog.color.set(
                Mth.clamp(Mth.lerp(amount, fog.color.x, cr * lumaScale), 0f, 1f),
                Mth.clamp(Mth.lerp(amount, fog.color.y, cg * lumaScale), 0f, 1f),
                Mth.clamp(Mth.lerp(amount, fog.color.z, cb * lumaScale), 0f, 1f), fog.color.w);

        // Mist pulls the fog in, down to half the distance at full thickness.
        float closer = Mth.lerp(Mth.clamp(thick, 0f, 1f), 1.0f, 0.5f);
        fog.environmentalEnd *= closer;
        // Keeps fog start at or below 2% of the shortened end, so it never begins past where it
        // ends.
        fog.environmentalStart = Math.min(fog.environmentalStart, fog.environmentalEnd * 0.02f);

        // The sky distance follows the tint amount rather than mist; at 0.97 it shrinks to about
        // 0.56.
        fog.skyEnd *= Mth.lerp(amount, 1.0f, 0.55f);
        // Clouds never move farther out; they follow the mist but stay at least twice the fog end.
        // Cloud end 400, fog end 150 and closer 0.5 give 300.
        fog.cloudEnd = Math.min(fog.cloudEnd, Math.max(fog.environmentalEnd * 2f, fog.cloudEnd * closer));
    }

    public static String debug() {
        return String.format("biomeFog rgb=%.2f,%.2f,%.2f mist=%.2f tint=%.2f", r, g, b, mist, tint);
    }
}
