package dev.norvatec.livinghorizons.client.grade;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.BiomeFog;
import dev.norvatec.livinghorizons.client.Compat;
import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.FogTweaks;
import dev.norvatec.livinghorizons.client.GroundFog;
import dev.norvatec.livinghorizons.compat.ParamsTexture;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * World-space lighting post pass. Sun, weather, fog, glitter and shadow parameters are
 * packed each frame into one data texture that the livinghorizons:world_light post chain
 * reads, followed by the occluder list written by [ShadowCasters].
 */
public final class WorldLight {
    private static final Identifier POST_EFFECT =
            Identifier.fromNamespaceAndPath("livinghorizons", "world_light");
    // 24 texels up front plus the occluder list appended by [ShadowCasters].
    private static final int BASE_TEXELS = 24;
    private static final int TEXELS = 3993;
    private static final ParamsTexture PARAMS = new ParamsTexture("world_light_params", TEXELS);
    private static final float NEAR = 0.05F;
    /**
     * Sized to match PARAMS so that upload copies every texel, including the occluder tail.
     */
    private static final int[] texels = new int[TEXELS];
    // Scratch for BiomeFog.litColor (reused each frame; render thread only).
    private static final float[] BIOME_COLOR = new float[3];

    // System property read once - `-Dlivinghorizons.devHeat` forces full heat-shimmer
    // strength regardless of the dry climate. Default off.
    private static final boolean DEV_HEAT = Boolean.getBoolean("livinghorizons.devHeat");

    // Render-thread-only scratch, reused every frame.
    private static final Matrix4f VIEW = new Matrix4f();
    /** Per-frame view bob matrix; its translation is folded into the eye position. */
    public static final Matrix4f BOB = new Matrix4f();

    private WorldLight() {
    }

    /**
     * Runs the world_light post chain on the main target. It returns early with no level, when
     * every feature is off, when a shader pack or exclusion is active, in dimensions without
     * skylight, and in panoramic mode. It also returns when the camera is in any fluid except
     * water with caustics enabled, and under Blindness or Darkness.
     */
    public static void apply(Minecraft mc, RenderTarget mainTarget, GraphicsResourceAllocator allocator,
                             float partialTick) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        ClientLevel level = mc.level;
        if (level == null || !enabled(cfg) || Compat.isShaderPackActive() || Exclusions.active()
                || !level.dimensionType().hasSkyLight()) return;

        Camera camera = mc.gameRenderer.mainCamera();
        boolean panoramic = camera.isPanoramicMode();
        FogType submerged = camera.getFluidInCamera();
        if (!camera.isInitialized() || panoramic
                || (submerged != FogType.NONE && !(submerged == FogType.WATER && cfg.waterCaustics))) {
            return;
        }

        if (camera.entity() instanceof LivingEntity living
                && (living.hasEffect(MobEffects.BLINDNESS) || living.hasEffect(MobEffects.DARKNESS))) {
            return; // no lighting pass under Blindness/Darkness
        }

        // Parameters are uploaded before the chain is fetched, so the texture is filled even if
        // the chain is missing.
        updateParams(mc, level, camera, cfg, partialTick);

        PostChain chain = mc.getShaderManager().getPostChain(POST_EFFECT, LevelTargetBundle.MAIN_TARGETS);
        if (chain == null) return;

        chain.process(mainTarget, allocator);
    }

    /**
     * A cheap per-frame gate. Weather-dependent features are sampled at partialTick 1 rather than
     * interpolated.
     */
    private static boolean enabled(LivingHorizonsConfig cfg) {
        return cfg.sunShading || cfg.sunShadows || cfg.cloudShadows || cfg.sunGlitter
                || cfg.snowGlitter || cfg.moonGlitter || cfg.waterCaustics
                || cfg.contactShadows || cfg.lightShafts || cfg.sunGlare
                || cfg.biomeAtmosphere || cfg.biomeFog || cfg.caveFog || cfg.aerialPerspective
                || (cfg.wetSurfaces && Atmosphere.wet(1.0F) > 0.001F)
                || GroundFog.density(1.0F) > 0.0F
                || (cfg.heatShimmer && (DEV_HEAT || Atmosphere.dry(1.0F) > 0.02F));
    }

    /**
     * Fills every texel from the current camera, weather and config, then uploads once at the end.
     * Texels 0 to 23 are fixed; the occluder list follows.
     */
    private static void updateParams(Minecraft mc, ClientLevel level, Camera camera,
                                     LivingHorizonsConfig cfg, float partialTick) {
        float screenWidth = (float) mc.getWindow().getWidth();
        float screenHeight = (float) mc.getWindow().getHeight();
        // The floor of 1 avoids dividing by zero when the window height is 0.
        float aspect = screenWidth / Math.max(1.0F, screenHeight);
        float bobUpX = 0.0F; // view translation carried by the per-frame view bob, folded into the eye
        float bobUpY = 0.0F;
        float bobUpZ = 0.0F;
        float tanHalfFov = (float) Math.tan(camera.getFov() * Mth.DEG_TO_RAD * 0.5F);
        // For example, 12 chunks gives 12 * 16 * 4 = 768 blocks. The cloud range wins when it is
        // farther.
        float renderDistance = Math.max((float) mc.options.getEffectiveRenderDistance() * 16.0F * 4.0F,
                (float) mc.options.cloudRange().get() * 16.0F);

        camera.getViewRotationMatrix(VIEW);
        // Fold the bob's rotation into the view; its translation is kept separately below.
        new Matrix4f(BOB).setTranslation(0.0F, 0.0F, 0.0F).mul(VIEW, VIEW);
        bobUpX = BOB.m30();
        bobUpY = BOB.m31();
        bobUpZ = BOB.m32();
        boolean inverseDepth = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        Vector3f sunWorld = Atmosphere.sunDirection(camera, partialTick);
        Vector3f sun = VIEW.transformDirection(new Vector3f(sunWorld));
        Vector3f up = VIEW.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));

        // Project the sun when it is in front of the camera. The shaft source fades out as the
        // sun leaves the screen, and the screen position is clamped to [-1, 2].
        float sunScreenU = 0.5F;
        float sunScreenV = 0.5F;
        float sunFront = 0.0F;
        // View space looks down -Z, so the sun is ahead only when z < 0. The 0.05 margin keeps x /
        // -z from blowing up near the screen plane.
        if (sun.z < -0.05F) {
            sunScreenU = 0.5F + 0.5F * (sun.x / -sun.z) / (tanHalfFov * aspect);
            sunScreenV = 0.5F + 0.5F * (sun.y / -sun.z) / tanHalfFov;
            float offscreen = Math.max(Math.max(-sunScreenU, sunScreenU - 1.0F),
                    Math.max(-sunScreenV, sunScreenV - 1.0F));
            // The fade runs from fully on at the screen edge to off 0.9 screen widths outside it.
            sunFront = 1.0F - Atmosphere.smoothstep(0.0F, 0.9F, offscreen);
            sunScreenU = Mth.clamp(sunScreenU, -1.0F, 2.0F);
            sunScreenV = Mth.clamp(sunScreenV, -1.0F, 2.0F);
        }

        float daylight = Atmosphere.daylight(camera, partialTick);
        float sunUp = Atmosphere.smoothstep(-0.05F, 0.12F, sunWorld.y);
        float lowSun = 1.0F - Atmosphere.smoothstep(0.0F, 0.5F, sunWorld.y);
        float rain = level.getRainLevel(partialTick);
        float thunder = level.getThunderLevel(partialTick);
        // Cave factor, only when cave fog is enabled.
        float cave = cfg.caveFog ? Atmosphere.cave(partialTick) : 0.0F;
        float effectiveRain = Math.max(rain, thunder);
        // Shading, contacts and shafts only apply with the camera in open air.
        boolean open = camera.getFluidInCamera() == FogType.NONE;
        float sunShading = open && cfg.sunShading
                ? (float) cfg.shadowStrength * sunUp * (1.0F - 0.75F * effectiveRain) : 0.0F;
        float contactIntensity = open && cfg.contactShadows ? 0.35F + 0.65F * (float) cfg.shadowStrength : 0.0F;
        // Shafts need the sun on screen and keep leaking a little through overcast.
        float shaftsIntensity = open && cfg.lightShafts
                ? sunFront * sunUp * (1.0F - 0.85F * effectiveRain) : 0.0F;

        // Climate-driven haze: snowstorm = cold mist, duststorm = dry haze, mixed bands
        // blend the two hues.
        float bandMist = 0.0F;
        float mistR = 1.0F;
        float mistG = 1.0F;
        float mistB = 1.0F;
        if (open && cfg.biomeAtmosphere) {
            float cold = Atmosphere.cold(partialTick);
            float dry = Atmosphere.dry(partialTick);
            float snowstorm = Math.max(Atmosphere.snowstorm(partialTick), cold * 0.18F);
            float duststorm = Math.max(Atmosphere.duststorm(partialTick), dry * 0.12F * daylight);
            bandMist = Mth.clamp(snowstorm + duststorm, 0.0F, 1.0F);
            if (bandMist > 0.001F) {
                // Share of the haze that is dust, in [0, 1]. The 0.001 floor avoids dividing by
                // zero when both storms are zero.
                float dustShare = duststorm / Math.max(0.001F, snowstorm + duststorm);
                // Brightness follows daylight with a small night floor; the hue warms with the dust share.
                float brightness = Mth.lerp(daylight, 0.06F, 1.0F);
                mistR = Mth.lerp(dustShare, 0.90F, 0.93F) * brightness;
                mistG = Mth.lerp(dustShare, 0.94F, 0.80F) * brightness;
                mistB = Mth.lerp(dustShare, 1.00F, 0.60F) * brightness;
            }
        }

        // Biome mist from [BiomeFog], faded out in caves and blended into the band-mist channels.
        if (open && cfg.biomeFog) {
            float characterMist = BiomeFog.mist(partialTick) * (1.0F - cave);
            if (characterMist > 0.001F) {
                BiomeFog.litColor(daylight, BIOME_COLOR);
                // The denominator is never below 0.001 here because characterMist already exceeds
                // it. Equal mists give a 50/50 blend.
                float blend = characterMist / (characterMist + bandMist);
                mistR = Mth.lerp(blend, mistR, BIOME_COLOR[0]);
                mistG = Mth.lerp(blend, mistG, BIOME_COLOR[1]);
                mistB = Mth.lerp(blend, mistB, BIOME_COLOR[2]);
                bandMist = Mth.clamp(bandMist + characterMist, 0.0F, 1.0F);
            }
        }

        float sunR = 1.0F;
        // lowSun is 1 at or below the horizon and 0 once sunWorld.y reaches 0.5. A low sun turns
        // the colour toward (1, 0.72, 0.45).
        float sunG = Mth.lerp(lowSun, 0.95F, 0.72F);
        float sunB = Mth.lerp(lowSun, 0.86F, 0.45F);

        // ── 16-bit pairs: sun screen position, far distance and FOV ──
        texels[0] = pack16(0.33333334F + sunScreenU / 3.0F, 0.33333334F + sunScreenV / 3.0F);
        // Far distance is encoded up to 4096 blocks and tanHalfFov up to 4. Larger values saturate
        // at 1 in pack16.
        texels[1] = pack16(renderDistance / 4096.0F, tanHalfFov / 4.0F);

        // ── RGBA8: direction tuples, signed packing ──
        texels[2] = ARGB.colorFromFloat(inverseDepth ? 1.0F : 0.0F, signed(sun.x), signed(sun.y), signed(sun.z));
        texels[3] = ARGB.colorFromFloat(shaftsIntensity, signed(up.x), signed(up.y), signed(up.z));

        // ── RGBA8: weather, shading and sun colour signals ──
        texels[4] = ARGB.colorFromFloat(effectiveRain, daylight, lowSun, cave);
        texels[5] = ARGB.colorFromFloat(bandMist, sunShading, contactIntensity, cfg.lightShafts ? 1.0F : 0.0F);
        texels[6] = ARGB.colorFromFloat(1.0F - daylight, sunR, sunG, sunB);
        // alpha = eye Y relative to sea level (+128 bias), rgb = mist colour.
        float waterSurface = Mth.clamp((float) (camera.position().y - level.getSeaLevel()), -126.0F, 127.0F);
        texels[7] = ARGB.colorFromFloat((waterSurface + 128.0F) / 255.0F, mistR, mistG, mistB);

        // ── RGBA8: aerial perspective. a = strength, rgb = haze colour. ──
        var aerialHaze = FogTweaks.hazeColor();
        texels[8] = ARGB.colorFromFloat(open && cfg.aerialPerspective ? (float) cfg.aerialStrength : 0.0F,
                aerialHaze[0], aerialHaze[1], aerialHaze[2]);

        // ── RGBA8: caustics, wet surfaces, shelter and heat shimmer ──
        float wetness = open && cfg.wetSurfaces ? Atmosphere.wet(partialTick) : 0.0F;
        // The dev override replaces the dry-climate factor with full strength.
        float heatStrength = open && cfg.heatShimmer
                ? (DEV_HEAT ? 1.0F : Atmosphere.dry(partialTick)) * daylight * sunUp * (1.0F - effectiveRain) * (1.0F - cave) : 0.0F;
        float causticStrength = cfg.waterCaustics ? sunUp * daylight * (1.0F - 0.8F * effectiveRain) * (1.0F - cave) : 0.0F;
        texels[9] = ARGB.colorFromFloat(causticStrength, wetness, Atmosphere.sheltered(partialTick), heatStrength);
        // Eye position: camera position minus the bob translation expressed through the view rotation.
        Vec3 cameraPos = camera.position();
        // Each component dots the bob offset with a column of VIEW. This applies the transpose,
        // which is the inverse of a pure rotation, so it carries the view-space bob offset back
        // into world space.
        Vec3 eye = cameraPos.subtract(VIEW.m00() * bobUpX + VIEW.m01() * bobUpY + VIEW.m02() * bobUpZ,
                VIEW.m10() * bobUpX + VIEW.m11() * bobUpY + VIEW.m12() * bobUpZ,
                VIEW.m20() * bobUpX + VIEW.m21() * bobUpY + VIEW.m22() * bobUpZ);

        // ── Ground fog: top plane relative to the eye plus an animation clock, then density and colour ──
        float groundFogDensity = open ? GroundFog.density(partialTick) : 0.0F;
        float topFromEye = (float) (GroundFog.top() - eye.y);
        // Game time wraps every 20480 ticks (1024 s), and the value is normalised to [0, 1).
        // Adding partialTick keeps the animation smooth between ticks.
        float clock = (float) ((level.getGameTime() % 20480L + partialTick) / 20.0) / 1024.0F;
        // Top-plane offsets in [-256, 256] blocks map onto [0, 1]. Offsets outside that range
        // clamp.
        texels[10] = pack16((topFromEye + 256.0F) / 512.0F, clock);
        // Fog colour leans toward a daylight-scaled grey-blue over the haze hue.
        float lift = Mth.lerp(daylight, 0.1F, 1.0F);
        float groundFogR = Mth.lerp(0.45F, aerialHaze[0], 0.86F * lift);
        float groundFogG = Mth.lerp(0.45F, aerialHaze[1], 0.89F * lift);
        float groundFogB = Mth.lerp(0.45F, aerialHaze[2], 0.94F * lift);
        texels[11] = ARGB.colorFromFloat(Mth.clamp(groundFogDensity / 0.2F, 0.0F, 1.0F),
                groundFogR, groundFogG, groundFogB);
        // Sun glare strength in alpha, view-space east direction in rgb.
        Vector3f skyRight = VIEW.transformDirection(new Vector3f(1.0F, 0.0F, 0.0F));
        float glare = cfg.sunGlare ? (float) cfg.glareStrength : 0.0F;
        texels[12] = ARGB.colorFromFloat(glare, signed(skyRight.x), signed(skyRight.y), signed(skyRight.z));
        // The eye's horizontal position mod 1024, normalised to [0, 1).
        texels[13] = pack16((float) Mth.positiveModulo(eye.x, 1024.0) / 1024.0F,
                (float) Mth.positiveModulo(eye.z, 1024.0) / 1024.0F);
        float contactApply = open && cfg.sunShadows ? (0.55F + 0.45F * (float) cfg.shadowStrength)
                * sunUp * (1.0F - 0.85F * effectiveRain) : 0.0F;
        ShadowCasters.sun = open && cfg.sunShadows
                ? sunUp * (1.0F - 0.85F * effectiveRain) * daylight * (1.0F - cave) : 0.0F;
        // 16-bit copies of the up, east and sun directions that texels 2, 3 and 12 carry at only 8
        // bits.
        texels[14] = pack16(signed(up.x), signed(up.y));
        texels[15] = pack16(signed(up.z), signed(skyRight.x));
        texels[16] = pack16(signed(skyRight.y), signed(skyRight.z));
        texels[17] = pack16(signed(sun.x), signed(sun.y));
        texels[18] = pack16(signed(sun.z), contactApply);
        // Sub-block part of the eye position.
        texels[19] = pack16((float) Mth.positiveModulo(eye.x, 1.0), (float) Mth.positiveModulo(eye.y, 1.0));
        float sunGlitterStrength = open && cfg.sunGlitter ? sunUp * daylight * (1.0F - effectiveRain) * (1.0F - cave) : 0.0F;
        texels[20] = pack16((float) Mth.positiveModulo(eye.z, 1.0), sunGlitterStrength);
        // Snow glitter: sun sparkle on snow, sharing the water gather in [ShadowVolume.updateWater].
        float snowSparkle = open && cfg.snowGlitter ? sunUp * daylight * (1.0F - effectiveRain) * (1.0F - cave) : 0.0F;
        // Moon glitter: moonUp mirrors sunUp below the horizon, scaled by the moon's brightness.
        float moonUp = Atmosphere.smoothstep(-0.05F, 0.12F, -sunWorld.y);
        float moonSparkle = open && cfg.moonGlitter
                ? moonUp * Atmosphere.moonBrightness(camera) * (1.0F - effectiveRain) * (1.0F - cave) : 0.0F;
        texels[23] = ARGB.colorFromFloat(1.0F, snowSparkle, moonSparkle, 0.0F);
        int eyeX = Mth.floor(eye.x);
        int eyeY = Mth.floor(eye.y);
        int eyeZ = Mth.floor(eye.z);
        // Rebuild occluder data only while a shadow/sparkle layer can consume it.
        if (contactApply > 0.0F) {
            ShadowVolume.update(level, eye);
        }
        ShadowVolume.ensureTexture();
        if (sunGlitterStrength > 0.0F || causticStrength > 0.0F || snowSparkle > 0.0F || moonSparkle > 0.0F) {
            ShadowVolume.updateWater(level, eye, causticStrength > 0.0F, snowSparkle > 0.0F);
        }

        float cloudShadows = open && cfg.cloudShadows
                ? (0.45F + 0.4F * (float) cfg.shadowStrength) * sunUp * (1.0F - effectiveRain) * daylight * (1.0F - cave)
                : 0.0F;
        CloudShadows.update(mc, level, eye, cloudShadows, partialTick);
        // Texel 21: alpha = highest shadow-volume top relative to the eye (+128 bias);
        // rgb = low bits of the eye's block position.
        int topDelta = Mth.clamp(ShadowVolume.maxTop() - eyeY + 128, 0, 255);
        // Low 7 bits of X and Z and low 6 bits of Y. topDelta is clamped so the +128 bias fits one
        // byte.
        texels[21] = ARGB.color(topDelta, eyeX & 0x7F, eyeY & 0x3F, eyeZ & 0x7F);
        // Texel 22: shadow volume origin relative to the eye block (+128 bias).
        texels[22] = ARGB.color(255,
                Mth.clamp(ShadowVolume.originX() - eyeX + 128, 0, 255),
                Mth.clamp(ShadowVolume.originY() - eyeY + 128, 0, 255),
                Mth.clamp(ShadowVolume.originZ() - eyeZ + 128, 0, 255));
        // Occluder list from texel 24 on.
        ShadowCasters.write(texels, BASE_TEXELS, level, cameraPos, eyeX, eyeY, eyeZ, contactApply > 0.0F, partialTick);
        upload(mc);
    }

    /**
     * Packs two [0, 1] values at 16 bits each. a's high byte goes to red and its low byte to blue;
     * b's high byte goes to green and its low byte to alpha. Out-of-range inputs are clamped.
     * Example: a = 0.5 gives round(32767.5) = 32768, so red = 128 and blue = 0.
     */
    static int pack16(float a, float b) {
        int av = Math.round(Mth.clamp(a, 0.0F, 1.0F) * 65535.0F);
        int bv = Math.round(Mth.clamp(b, 0.0F, 1.0F) * 65535.0F);
        return ARGB.color(bv & 255, av >> 8, bv >> 8, av & 255);
    }

    /**
     * Maps [-1, 1] to [0, 1], so 0 becomes 0.5.
     */
    private static float signed(float v) {
        return Mth.clamp(v * 0.5F + 0.5F, 0.0F, 1.0F);
    }

    /**
     * Copies the whole array, so stale occluder texels remain unless ShadowCasters overwrites
     * them.
     */
    private static void upload(Minecraft mc) {
        for (int i = 0; i < TEXELS; i++) {
            PARAMS.set(i, texels[i]);
        }
        PARAMS.upload();
    }
}
