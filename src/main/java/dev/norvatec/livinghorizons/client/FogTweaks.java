package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;

/**
 * Fine control over the fog computed per frame, outdoors in dimensions with
 * skylight.
 *
 * <p>Levers, each gated by its own setting:
 * <ul>
 *   <li>softFogEdge: an eased near fog start instead of the hard cut</li>
 *   <li>depthFog: a haze distance scaled by the fog strength</li>
 *   <li>biomeAtmosphere: warm dry and cold climate tints, snow and dust storms</li>
 *   <li>biomeFog: the biome-specific fog from {@link BiomeFog}</li>
 *   <li>caveFog: near-black close fog when the camera is underground</li>
 * </ul>
 */
public final class FogTweaks {
    private FogTweaks() {
    }

    // Cave tones: deep blue-black.
    private static final float CAVE_R = 0.035f;
    private static final float CAVE_G = 0.040f;
    private static final float CAVE_B = 0.05f;
    private static final float DUST_R = 1.12f, DUST_G = 1.0f, DUST_B = 0.76f;
    private static final float FROST_R = 0.90f, FROST_G = 0.98f, FROST_B = 1.10f;

    /**
     * The fog color left after the last call to {@link #apply}.
     */
    private static final float[] HAZE = {0.7f, 0.8f, 1.0f};

    public static float[] hazeColor() {
        return HAZE;
    }
    private static final float SNOW_R = 0.93f, SNOW_G = 0.96f, SNOW_B = 1.0f;
    private static final float SAND_R = 1.0f, SAND_G = 0.84f, SAND_B = 0.60f;
    // Storm fog: visibility closes to a few chunks.
    private static final float WHITEOUT_END = 56.0f;
    private static final float DUSTSTORM_END = 68.0f;

    private static void applyClimate(FogData fog, Camera camera, ClientLevel level, float partialTick) {
        float dry = Atmosphere.dry(partialTick);
        float cold = Atmosphere.cold(partialTick);
        if (dry < 0.01f && cold < 0.01f) return;
        float whiteout = Atmosphere.snowstorm(partialTick);
        float duststorm = Atmosphere.duststorm(partialTick);
        float noon = Atmosphere.daylight(camera, partialTick);
        // Dust tint is strongest in daylight.
        float dustTone = dry * (0.35f + 0.65f * noon);
        // Subtle warm/cool cast: dry air reads faintly warm, frost faintly
        // blue, without overpowering the biome palette.
        float r = Mth.lerp(dustTone, 1.0f, DUST_R) * Mth.lerp(cold, 1.0f, FROST_R);
        float g = Mth.lerp(dustTone, 1.0f, DUST_G) * Mth.lerp(cold, 1.0f, FROST_G);
        float b = Mth.lerp(dustTone, 1.0f, DUST_B) * Mth.lerp(cold, 1.0f, FROST_B);
        float fr = fog.color.x * r;
        float fg = fog.color.y * g;
        float fb = fog.color.z * b;
        // Brightness the snow and sand tints are lit to: the fog's own
        // luminance, raised by daylight.
        float gray = 0.2126f * fr + 0.7152f * fg + 0.0722f * fb;
        float snowLight = Mth.lerp(noon, gray, Math.max(gray, 0.86f));
        float sandLight = Mth.lerp(noon, gray, Math.max(gray, 0.74f));
        // How low the sun sits: 1 near the horizon, 0 once it is well up.
        float low = 1.0f - Atmosphere.smoothstep(0.05f, 0.4f, Math.abs(Atmosphere.sunDirection(camera, partialTick).y));
        // Ambient cold tints less while the sun is low; a snowstorm tints fully.
        float frost = Math.max(cold * 0.35f * (1f - 0.75f * low), whiteout);
        fr = Mth.lerp(frost, fr, SNOW_R * snowLight);
        fg = Mth.lerp(frost, fg, SNOW_G * snowLight);
        fb = Mth.lerp(frost, fb, SNOW_B * snowLight);
        // Dust storms turn the fog sandy.
        float sand = duststorm * 0.85f;
        fr = Mth.lerp(sand, fr, SAND_R * sandLight);
        fg = Mth.lerp(sand, fg, SAND_G * sandLight);
        fb = Mth.lerp(sand, fb, SAND_B * sandLight);
        fog.color.set(Mth.clamp(fr, 0f, 1f), Mth.clamp(fg, 0f, 1f), Mth.clamp(fb, 0f, 1f), fog.color.w);
        float density = Mth.lerp(cold, 1.0f, 0.32f) * Mth.lerp(dustTone, 1.0f, 0.50f);
        float end = fog.environmentalEnd * density;
        end = Mth.lerp(whiteout, end, Math.min(end, WHITEOUT_END));
        end = Mth.lerp(duststorm, end, Math.min(end, DUSTSTORM_END));
        fog.environmentalEnd = end;
        fog.environmentalStart = Math.min(fog.environmentalStart, end * 0.02f);
        // Storms also pull in the sky and cloud fog.
        float storm = Math.max(whiteout, duststorm);
        fog.skyEnd *= Mth.lerp(cold, 1.0f, 0.70f) * Mth.lerp(dustTone, 1.0f, 0.80f);
        fog.skyEnd = Mth.lerp(storm, fog.skyEnd, Math.min(fog.skyEnd, 20.0f));
        fog.cloudEnd = Mth.lerp(storm, fog.cloudEnd, Math.min(fog.cloudEnd, end * 1.6f));
    }

    public static boolean apply(FogData fog, Camera camera, ClientLevel level, float partialTick) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Fluids keep their own fog; dimensions without skylight and
        // excluded places are left alone.
        if (camera.getFluidInCamera() != FogType.NONE
                || level == null
                || !level.dimensionType().hasSkyLight()
                || Exclusions.active()) {
            return false;
        }
        if (camera.entity() instanceof LivingEntity living
                && (living.hasEffect(MobEffects.BLINDNESS) || living.hasEffect(MobEffects.DARKNESS))) {
            return false; // these effects own the fog; hands off
        }

        float renderDistance = fog.renderDistanceEnd;
        if (cfg.softFogEdge) {
            // Eased start: the render-distance fade begins well before the edge.
            float span = Mth.clamp(renderDistance * 0.22f, 12.0f, 112.0f);
            fog.renderDistanceStart = Math.min(fog.renderDistanceStart, renderDistance - span);
        } else {
            fog.renderDistanceStart = renderDistance;
        }

        if (cfg.depthFog) {
            // Haze distance from 3.45x (strength 0) down to 1.25x (strength 1)
            // of the render distance, counted as at least 160 blocks.
            float s = (float) cfg.fogStrength;
            float distance = Math.max(renderDistance, 160f);
            float hazeEnd = distance * (1.25f + 2.20f * (1f - s));
            fog.environmentalEnd = Math.min(fog.environmentalEnd, hazeEnd);
            fog.environmentalStart = Math.min(fog.environmentalStart, fog.environmentalEnd * 0.02f);
        }

        if (cfg.biomeAtmosphere) {
            applyClimate(fog, camera, level, partialTick);
        }
        if (cfg.biomeFog) {
            BiomeFog.apply(fog, camera, partialTick);
        }

        // Cave effect: blend toward near-black close fog when the camera is
        // below ground.
        if (cfg.caveFog) {
            float cave = Atmosphere.cave(partialTick);
            if (cave > 0.001f) {
                float dark = (float) cfg.caveDarkness;
                float caveEnd = 40.0f + 110.0f * (1.0f - dark); // 40-150 blocks
                fog.environmentalStart = Mth.lerp(cave, fog.environmentalStart, Math.min(fog.environmentalStart, 0.0f));
                fog.environmentalEnd = Mth.lerp(cave, fog.environmentalEnd, Math.min(fog.environmentalEnd, caveEnd));
                float mix = cave * (0.55f + 0.45f * dark);
                fog.color.set(
                        Mth.lerp(mix, fog.color.x, CAVE_R),
                        Mth.lerp(mix, fog.color.y, CAVE_G),
                        Mth.lerp(mix, fog.color.z, CAVE_B),
                        fog.color.w);
            }
        }
        HAZE[0] = fog.color.x;
        HAZE[1] = fog.color.y;
        HAZE[2] = fog.color.z;
        return true;
    }
}
