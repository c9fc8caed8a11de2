package dev.norvatec.livinghorizons.client.water;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.IOException;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.PngSizeInfo;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.IResource;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

/**
 * Rescales a vanilla water texture to neutral grey rather than darkening it
 * flatly: every pixel keeps its deviation from the average, so the texture's
 * detail survives the biome tint.
 */
final class ModernWaterSprite extends TextureAtlasSprite {

    /** The level the brightest pixel is spread up to. */
    private static final float HIGHLIGHT = 250F;
    /** The average opacity that opaque-looking art is scaled down to. */
    private static final float ALPHA = 180F;
    /** Average opacity above which the art counts as opaque. */
    private static final float OPAQUE = 0xCD;

    private final ResourceLocation source;
    private final float grey;
    private final int mipLevels;
    /**
     * Written during atlas loading and read by greySprites; volatile makes the latest write
     * visible to other threads.
     */
    volatile boolean loaded;

    ModernWaterSprite(String name, String vanillaTexture, float grey, int mipLevels) {
        super(name);
        this.source = new ResourceLocation("minecraft", "textures/blocks/" + vanillaTexture + ".png");
        this.grey = grey;
        this.mipLevels = mipLevels;
    }

    @Override
    public boolean hasCustomLoader(IResourceManager manager, ResourceLocation location) {
        // Always true, so the atlas calls load instead of reading this sprite's own location.
        return true;
    }

    @Override
    public boolean load(IResourceManager manager, ResourceLocation location,
            Function<ResourceLocation, TextureAtlasSprite> textureGetter) {
        // Cleared first so a failed reload falls back to vanilla rather than keeping a stale true.
        loaded = false;
        try {
            boolean animated;
            try (IResource resource = manager.func_110536_a(source)) {
                // Animated when the vanilla texture has an animation metadata section.
                animated = resource.func_110526_a("animation") != null;
            }
            func_188538_a(PngSizeInfo.func_188532_a(manager.func_110536_a(source)), animated);
            try (IResource resource = manager.func_110536_a(source)) {
                func_188539_a(resource, mipLevels);
            }
            toGrey();
            loaded = true;
            // False reports success to the atlas; the catch returns true for failure.
            return false;
        } catch (IOException | RuntimeException e) {
            // Any failure leaves the vanilla water in place instead of invisible water.
            LivingHorizons.LOGGER.warn("Living Horizons: could not build modern water from {}, keeping the vanilla water",
                    source, e);
            return true;
        }
    }

    private void toGrey() {
        int count = func_110970_k();
        // Average luminance and opacity over all visible pixels of every frame.
        double sum = 0;
        double alphaSum = 0;
        float max = 0;
        int pixels = 0;
        for (int f = 0; f < count; f++) {
            int[][] frame = func_147965_a(f);
            if (frame == null || frame[0] == null) {
                continue;
            }
            for (int argb : frame[0]) {
                int a = argb >>> 24;
                // Fully transparent pixels are left out of the averages. The second pass keeps
                // their alpha at 0.
                if (a == 0) {
                    continue;
                }
                float l = luminance(argb);
                sum += l;
                alphaSum += a;
                max = Math.max(max, l);
                pixels++;
            }
        }
        // With no visible pixels the texture stays as loaded, and load still marks it loaded.
        if (pixels == 0) {
            return;
        }
        float average = (float) (sum / pixels);
        float alphaAverage = (float) (alphaSum / pixels);
        // Scale the deviation so the brightest pixel lands on HIGHLIGHT, at most threefold.
        float spread = max - average < 1 ? 1 : Math.min(3, (HIGHLIGHT - grey) / (max - average));
        // Opaque art is scaled down to ALPHA on average; translucent art keeps its opacity.
        float alphaScale = alphaAverage > OPAQUE ? ALPHA / alphaAverage : 1;
        for (int f = 0; f < count; f++) {
            int[][] frame = func_147965_a(f);
            if (frame == null || frame[0] == null) {
                continue;
            }
            int[] data = frame[0];
            for (int i = 0; i < data.length; i++) {
                int argb = data[i];
                int a = argb >>> 24;
                // Keeps each pixel's luminance deviation, scaled, around the target grey, clamped
                // to 0 to 255.
                int v = clamp(Math.round(grey + (luminance(argb) - average) * spread));
                a = clamp(Math.round(a * alphaScale));
                data[i] = (a << 24) | (v << 16) | (v << 8) | v;
            }
        }
    }

    private static float luminance(int argb) {
        // Rec. 601 luma weights.
        return 0.299F * ((argb >> 16) & 0xFF) + 0.587F * ((argb >> 8) & 0xFF) + 0.114F * (argb & 0xFF);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 0xFF);
    }
}
