package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Sun glare and a cave-weighted vignette overlay. */
public final class Overlays {
    private static final Identifier VIGNETTE = Identifier.withDefaultNamespace("textures/misc/vignette.png");
    private static final Identifier GLARE = Identifier.fromNamespaceAndPath("livinghorizons", "textures/misc/sun_glare.png");
    private static final Identifier RAYS = Identifier.fromNamespaceAndPath("livinghorizons", "textures/misc/sun_rays.png");

    private Overlays() {}

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        draw(graphics, deltaTracker);
    }

    private static void draw(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || Exclusions.active()) return;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        if (cfg.sunGlare) renderGlare(graphics, mc, cfg, partialTick);

        if (cfg.vignette) {
            float cave = cfg.caveFog ? Atmosphere.cave(partialTick) : 0.0f;
            // The vignette runs at 40% of its configured strength in the open and at full strength
            // deep in a cave. For example, a setting of 0.5 gives 0.2 outside.
            float strength = (float) cfg.vignetteStrength * (0.4f + 0.6f * cave);
            if (strength > 0.005f) {
                // The strength is carried as a grey level in the blit colour.
                int color = ARGB.colorFromFloat(1.0f, strength, strength, strength);
                int w = graphics.guiWidth();
                int h = graphics.guiHeight();
                graphics.blit(RenderPipelines.VIGNETTE, VIGNETTE, 0, 0, 0.0f, 0.0f, w, h, w, h, color);
            }
        }
    }

    private static void renderGlare(GuiGraphicsExtractor graphics, Minecraft mc, LivingHorizonsConfig cfg, float partialTick) {
        Camera camera = mc.gameRenderer.mainCamera();
        // Glare only makes sense with a visible sky: skip any fluid in the camera
        // and dimensions without skylight.
        if (!mc.level.dimensionType().hasSkyLight() || camera.getFluidInCamera() != FogType.NONE) return;
        Vector3f sun = Atmosphere.sunDirection(camera, partialTick);
        // Facing is the cosine between the view and the sun. The smoothstep at 0.35 leaves no
        // glare until the sun is within about 70° of the view centre.
        float facing = new Vector3f(camera.forwardVector()).dot(sun);
        // Gate on how high the sun is, fading out as it meets the horizon.
        float horizon = Atmosphere.smoothstep(-0.08f, 0.06f, sun.y);
        // Rain mostly hides the sun.
        float weather = 1.0f - mc.level.getRainLevel(partialTick) * 0.9f;
        float cave = cfg.caveFog ? Atmosphere.cave(partialTick) : 0.0f;
        float intensity = (float) cfg.glareStrength * Atmosphere.sunVisible(partialTick)
                * horizon * weather * (1.0f - cave) * Atmosphere.smoothstep(0.35f, 1.0f, facing);
        // Skips drawing glare too faint to see.
        if (intensity < 0.004f) return;

        // Project a point far along the sun ray onto the screen; points that land
        // far outside the view are rejected.
        Matrix4f mvp = camera.getViewRotationProjectionMatrix(new Matrix4f());
        // transformProject divides by w. A sun behind or beside the camera can project to
        // non-finite or huge coordinates.
        Vector3f ndc = mvp.transformProject(new Vector3f(sun).mul(100.0f));
        // The ±3 bound lets the sun sit up to a screen-width beyond the edge, so the wide halo can
        // still reach into view.
        if (!Float.isFinite(ndc.x) || !Float.isFinite(ndc.y) || Math.abs(ndc.x) > 3.0f || Math.abs(ndc.y) > 3.0f) return;

        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        float sx = (ndc.x * 0.5f + 0.5f) * w;
        // NDC y points up while GUI y points down, hence the flip.
        float sy = (1.0f - (ndc.y * 0.5f + 0.5f)) * h;
        // Warm the tint as the sun approaches the horizon; noon stays near white.
        float low = 1.0f - Atmosphere.smoothstep(0.0f, 0.45f, sun.y);
        float r = 1.0f;
        float g = Mth.lerp(low, 0.96f, 0.74f);
        float b = Mth.lerp(low, 0.86f, 0.46f);

        // A faint whole-screen lift, also scaled by facing, so the air reads as lit.
        graphics.fill(0, 0, w, h, ARGB.colorFromFloat(0.10f * intensity * facing, r, g, b));

        // Wide soft halo plus a tight core.
        drawCentered(graphics, GLARE, sx, sy, h * 1.7f, 0.0f, ARGB.colorFromFloat(0.45f * intensity, r, g, b));
        drawCentered(graphics, GLARE, sx, sy, h * 0.45f, 0.0f, ARGB.colorFromFloat(0.55f * intensity, r, Math.min(1.0f, g + 0.08f), Math.min(1.0f, b + 0.12f)));

        // Sun rays: two ray textures counter-rotating about the projected sun.
        if (cfg.sunRays) {
            // Wrapping game time at 72000 ticks keeps the float angle small and precise. One cycle
            // spans 115.2 radians.
            float time = (mc.level.getGameTime() % 72000L + partialTick) * 0.0016f;
            int rays = ARGB.colorFromFloat(0.28f * intensity, r, g, b);
            drawCentered(graphics, RAYS, sx, sy, h * 1.25f, time, rays);
            drawCentered(graphics, RAYS, sx, sy, h * 0.9f, -time * 1.6f + 0.4f, rays);
        }
    }

    /** Draws a square texture centered at (x, y) and rotated about that center. */
    private static void drawCentered(GuiGraphicsExtractor graphics, Identifier texture, float x, float y, float size, float rotation, int color) {
        // At least one pixel. Drawing from -s/2 puts the texture's centre on the translated
        // origin.
        int s = Math.max(1, Math.round(size));
        // Push and pop keep the translate and rotate from leaking into later GUI drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        if (rotation != 0.0f) graphics.pose().rotate(rotation);
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, -s / 2, -s / 2, 0.0f, 0.0f, s, s, s, s, color);
        graphics.pose().popMatrix();
    }
}
