/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

/** A sprite's pixels: its animation frames are stacked top to bottom in the image, each width x height. */
public class SpriteContents {
    private final Identifier name;
    private final int width;
    private final int height;
    private final NativeImage image;

    public SpriteContents(Identifier name, int width, int height, NativeImage image) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.image = image;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean isTransparent(int frame, int x, int y) {
        // Frame n always starts n heights down here; the game locates frames from its animation
        // layout.
        return image.getPixel(x, frame * height + y) >>> 24 == 0;
    }
}
