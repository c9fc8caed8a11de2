package dev.norvatec.livinghorizons.client.grade;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.Compat;
import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.compat.ParamsTexture;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;

import org.joml.Vector3f;

/**
 * Color grading post effect and its parameters: warmth, vibrance, the cave tint, night and rain.
 */
public final class ColorGrade {
    private static final Identifier POST_EFFECT = Identifier.fromNamespaceAndPath("livinghorizons", "color_grade");

    private static final ParamsTexture PARAMS = new ParamsTexture("grade_params", 2);
    /** Last uploaded texels, so the upload only runs on change. */
    private static final int[] uploaded = {0, 0};

    private ColorGrade() {
    }

    /** Grading needs a level with sky light, a non-zero strength, no shader pack and no active exclusion. */
    private static boolean enabled(Minecraft mc, LivingHorizonsConfig cfg) {
        ClientLevel level = mc.level;
        return cfg.colorGrading
                && level != null
                && cfg.gradeStrength > 0.0
                && !Compat.isShaderPackActive()
                && !Exclusions.active()
                && level.dimensionType().hasSkyLight();
    }

    /** When grading is enabled, writes this frame's grade params and adds color_grade to the effect list. */
    public static void request(Minecraft mc, List<Identifier> effects, float partialTick) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (!enabled(mc, cfg)) {
            return;
        }
        updateParams(mc, mc.level, cfg, partialTick);
        effects.add(POST_EFFECT);
    }

    /**
     * Packs this frame's grade into the two texels color_grade reads and uploads them when they changed:
     * texel0 = (a=cave, r=gradeStrength, g=vibrance, b=warmth); texel1 = (a=1, r=night, g=rain, b=0).
     */
    private static void updateParams(Minecraft mc, ClientLevel level, LivingHorizonsConfig cfg, float partialTick) {
        Camera camera = mc.gameRenderer.mainCamera();
        Vector3f sun = Atmosphere.sunDirection(camera, partialTick);
        // Sky darkening scaled to 0..1.
        float night = Mth.clamp(level.getSkyDarken() / 11.0F, 0.0F, 1.0F);
        // Warm tint while the sun is near or above the horizon, strongest when it is low.
        float warmth = sun.y > -0.1F
                ? 0.65F + 0.35F * (1.0F - Atmosphere.smoothstep(0.0F, 0.5F, sun.y))
                : 0.0F;
        // Cave tint only when cave fog is enabled.
        float cave = cfg.caveFog ? Atmosphere.cave(partialTick) : 0.0F;
        // Warmth is dampened while the camera is inside a fluid.
        if (camera.getFluidInCamera() != FogType.NONE) {
            warmth *= 0.3F;
        }
        // Each channel is quantized to 8 bits, so changes smaller than one step produce the same
        // texel and skip the upload.
        int texel0 = ARGB.colorFromFloat(cave, (float) cfg.gradeStrength, (float) cfg.vibrance, warmth);
        int texel1 = ARGB.colorFromFloat(1.0F, night, level.getRainLevel(partialTick), 0.0F);
        // When the texture does not exist yet, the upload is forced even if the texels match the
        // cached values.
        if (PARAMS.exists() && texel0 == uploaded[0] && texel1 == uploaded[1]) {
            return;
        }
        PARAMS.set(0, texel0);
        PARAMS.set(1, texel1);
        PARAMS.upload();
        // The cache is updated only after the upload, so it always mirrors what the texture holds.
        uploaded[0] = texel0;
        uploaded[1] = texel1;
    }
}
