package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.mixin.ClientLevelAccessor;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/**
 * Living lighting: torches flicker, blocklight warms on the lightmap, moonlight
 * cools the night, caves darken, storms flash and sunsets recolour clouds.
 */
public final class LightTweaks {
    private static final Vector3f WARM = new Vector3f(1.00f, 0.66f, 0.36f);
    private static final Vector3f MOON = new Vector3f(0.80f, 0.89f, 1.16f);

    private static final RandomSource RANDOM = RandomSource.create();
    private static float flicker = 1.0f;
    private static float flickerTarget = 1.0f;
    private static int flickerTimer;

    private LightTweaks() {}

    public static void tick() {
        // A new flicker target is picked every 2 to 5 ticks.
        if (--flickerTimer <= 0) {
            flickerTimer = 2 + RANDOM.nextInt(4);
            // The target lands in [0.93, 1.0]. One time in ten it dips another 0.07, to as low as
            // 0.86.
            flickerTarget = 0.93f + RANDOM.nextFloat() * 0.07f
                    - (RANDOM.nextFloat() < 0.10f ? 0.07f : 0.0f);
        }
        // The flicker eases halfway toward the target each tick instead of jumping to it.
        flicker += (flickerTarget - flicker) * 0.5f;
    }

    private static float flicker() {
        return LivingHorizonsConfig.get().torchFlicker ? flicker : 1.0f;
    }

    /** Tints the lightmap render state; resets the warmth when off or excluded. */
    public static void apply(LightmapRenderState state) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level != null && !Exclusions.active()) {
            // Warmth is scaled by 0.6. It is forced to 0 when there is no level or an exclusion
            // applies, so the lightmap never keeps a stale tint.
            WarmLightmap.setWarmth(cfg.warmLight ? (float) cfg.lightWarmth * 0.6f : 0.0f);
            if (cfg.torchFlicker) {
                // JOML mul changes its receiver, so a copy is scaled and then assigned back to the
                // state.
                state.blockLightTint = new Vector3f(state.blockLightTint).mul(flicker());
            }
            if (level.dimensionType().hasSkyLight()) {
                if (cfg.moonlight) {
                    // skyDarken reaches 11 at full night, so the tint is fully moonlit there.
                    float night = Mth.clamp(level.getSkyDarken() / 11.0f, 0.0f, 1.0f);
                    Vector3f tint = new Vector3f(1.0f).lerp(MOON, night);
                    state.skyLightColor = new Vector3f(state.skyLightColor).mul(tint);
                }
                if (cfg.caveFog) {
                    float cave = Atmosphere.cave(1.0f);
                    // At full cave strength with caveDarkness 1, ambient light drops to 45%.
                    state.ambientColor = new Vector3f(state.ambientColor)
                            .mul(1.0f - 0.55f * cave * (float) cfg.caveDarkness);
                }
            }
        } else {
            WarmLightmap.setWarmth(0.0f);
        }
    }

    /**
     * Clouds take the sunrise/sunset hue and blow out to cold white while
     * lightning flashes. Cloud shading is signalled through the parity of the
     * alpha value.
     */
    public static int cloudColor(int color) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (Minecraft.getInstance().level == null || Exclusions.active()) return color;
        float a = ARGB.alphaFloat(color) * (float) cfg.cloudOpacity;
        float r = ARGB.redFloat(color);
        float g = ARGB.greenFloat(color);
        float b = ARGB.blueFloat(color);
        if (cfg.cloudTint) {
            // Lerp toward the cloud colour modulated by the sunrise/sunset colour,
            // weighted by that colour's alpha.
            Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
            Vector4fc sunset = camera.attributeProbe().getValue(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, 1.0f);
            float sr = sunset.x(), sg = sunset.y(), sb = sunset.z(), sa = sunset.w();
            // A fully opaque sunset colour moves the cloud 55% of the way toward the tinted
            // colour.
            float t = sa * 0.55f;
            r = Mth.lerp(t, r, r * sr * 1.15f);
            g = Mth.lerp(t, g, g * sg * 1.05f);
            b = Mth.lerp(t, b, b * sb);
        }
        // Lightning flash blows clouds out to cold white, fading over the last
        // two ticks of skyFlashTime.
        int flashTime = ((ClientLevelAccessor) Minecraft.getInstance().level).horizons$skyFlashTime();
        if (cfg.lightningGlow && flashTime > 0 && !Minecraft.getInstance().options.hideLightningFlash().get()) {
            // A flashTime of 2 or more gives a 0.9 blend, and 1 gives 0.45.
            float flash = Math.min(1.0f, flashTime / 2.0f) * 0.9f;
            r = Mth.lerp(flash, r, 0.90f);
            g = Mth.lerp(flash, g, 0.91f);
            b = Mth.lerp(flash, b, 1.00f);
        }
        int argb = ARGB.colorFromFloat(a, Mth.clamp(r, 0, 1), Mth.clamp(g, 0, 1), Mth.clamp(b, 0, 1));
        int alpha = ARGB.alpha(argb);
        boolean even = (alpha & 1) == 0;
        // Alpha parity carries cloudShading: even when shading is on, odd when off. Alpha moves by
        // at most 1, and 0 becomes 1.
        if (even != cfg.cloudShading) alpha = alpha > 0 ? alpha - 1 : 1;
        return ARGB.color(alpha, argb);
    }

    /** Saturates the sky colour by 25% around its luma and dims it by 10%. */
    public static Vector3fc skyColor(Vector3fc color) {
        if (!LivingHorizonsConfig.get().skyGradient || Exclusions.active()) return color;
        // Saturate: push away from luma, then clamp each channel.
        float luma = color.x() * 0.2126f + color.y() * 0.7152f + color.z() * 0.0722f;
        float sat = 1.25f;
        // Example: with luma 0.5, a channel at 0.7 becomes 0.75. After dimming it is 0.675.
        Vector3f deeper = new Vector3f(color).sub(luma, luma, luma).mul(sat).add(luma, luma, luma);
        deeper.mul(0.90f); // and dim it, so the blue reads deep instead of bright
        return deeper.set(Mth.clamp(deeper.x, 0, 1), Mth.clamp(deeper.y, 0, 1), Mth.clamp(deeper.z, 0, 1));
    }
}
