package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.IResource;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.data.AnimationMetadataSection;
import net.minecraft.util.ResourceLocation;

/**
 * A grey copy of a vanilla water texture, with the same animation metadata: luminance is
 * recentred on a given mean grey with stretched contrast, and mostly opaque sources get a
 * lower alpha, so the biome tint supplies the colour.
 */
final class ModernWaterSprite extends TextureAtlasSprite {

    /** Contrast around the mean grey. */
    private static final float CONTRAST = 2f;

    /** Target mean alpha for mostly opaque sources. Only ever lowers alpha. */
    private static final float VANILLA_ALPHA = 180f;

    private final ResourceLocation source;
    private final float meanGrey;

    private boolean loaded;

    ModernWaterSprite(String name, String vanillaIcon, float meanGrey) {
        super(name);
        this.source = new ResourceLocation("minecraft", "textures/blocks/" + vanillaIcon + ".png");
        this.meanGrey = meanGrey;
    }

    boolean loaded() {
        return loaded;
    }

    /** Always built by {@link #load} from the vanilla texture. */
    @Override
    public boolean hasCustomLoader(IResourceManager manager, ResourceLocation location) {
        // Returning true sends this sprite through load() instead of the normal file lookup.
        return true;
    }

    @Override
    public boolean load(IResourceManager manager, ResourceLocation location) {
        // Cleared first, so a failed reload leaves loaded() false and water falls back to the
        // vanilla icons.
        loaded = false;
        try {
            IResource resource = manager.func_110536_a(source);
            BufferedImage image;
            try (InputStream in = resource.func_110527_b()) {
                image = ImageIO.read(in);
            }
            AnimationMetadataSection animation = (AnimationMetadataSection) resource.func_110526_a("animation");

            BufferedImage grey = toGrey(image, meanGrey);
            // Reserves at least 4 mip levels, more if the option is higher. Only level 0 is filled
            // here.
            int mipmaps = Math.max(4, Minecraft.func_71410_x().field_71474_y.field_151442_I);
            BufferedImage[] levels = new BufferedImage[1 + mipmaps];
            levels[0] = grey;
            func_147964_a(levels, animation, false);
            loaded = true;
        } catch (Exception e) {
            LivingHorizons.LOGGER.warn("Living Horizons: could not build the modern water texture from {}", source, e);
            // The failure path returns true with loaded still false. Success, below, returns
            // false.
            return true;
        }
        return false;
    }

    /** Centre luminance on the given mean, stretch the range, and normalise alpha - keeping
     *  each pixel's own animation pattern. */
    private static BufferedImage toGrey(BufferedImage image, float meanGrey) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);

        double lumSum = 0;
        double alphaSum = 0;
        for (int argb : pixels) {
            lumSum += luminance(argb);
            // >>> gives the unsigned alpha, 0..255.
            alphaSum += argb >>> 24;
        }

        float meanLum = (float) (lumSum / pixels.length);
        float meanAlpha = (float) (alphaSum / pixels.length);
        // Only mostly opaque sources are made more translucent.
        float alphaScale = meanAlpha > 200f ? VANILLA_ALPHA / meanAlpha : 1f;

        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            // Example: meanGrey 176, mean luminance 100, pixel luminance 110 gives 176 + 10*2 =
            // 196, clamped to 0..255.
            int grey = clamp(Math.round(meanGrey + (luminance(argb) - meanLum) * CONTRAST));
            // Example: a source with mean alpha 255 gets a scale of 180/255 ≈ 0.706, so a fully
            // opaque pixel becomes 180. A mean of 200 or below leaves alpha unchanged.
            int alpha = clamp(Math.round((argb >>> 24) * alphaScale));
            pixels[i] = alpha << 24 | grey << 16 | grey << 8 | grey;
        }

        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        return out;
    }

    private static float luminance(int argb) {
        return 0.299f * ((argb >> 16) & 0xFF) + 0.587f * ((argb >> 8) & 0xFF) + 0.114f * (argb & 0xFF);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
