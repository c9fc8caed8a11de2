package dev.norvatec.livinghorizons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A one-pixel-tall dynamic texture of parameters, one ARGB value per pixel, addressed by x. */
public final class ParamsTexture {
    private final Identifier location;
    private final String label;
    private final int width;
    private @Nullable DynamicTexture texture;

    public ParamsTexture(String name, int width) {
        this.location = Identifier.fromNamespaceAndPath("livinghorizons", "textures/effect/" + name + ".png");
        this.label = "Living Horizons " + name;
        this.width = width;
    }

    /** Creates and registers the texture on first use, then returns it. */
    private DynamicTexture texture() {
        // Creation is lazy, so nothing is registered until the first set or upload.
        if (texture == null) {
            texture = new DynamicTexture(() -> label, width, 1, true);
            Minecraft.getInstance().getTextureManager().register(location, texture);
        }
        return texture;
    }

    /**
     * Never creates the texture; false until set or upload has run once.
     */
    public boolean exists() {
        return texture != null;
    }

    public void set(int x, int argb) {
        // x must lie in 0..width-1; the value stays in CPU memory until upload() sends it.
        texture().getPixels().setPixel(x, 0, argb);
    }

    /** Uploads the whole texture. */
    public void upload() {
        texture().upload();
    }
}
