/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * RGBA pixels in off-heap memory, four bytes each, rows packed one after another: a pixel read as a
 * little-endian int is ABGR. getPixel and setPixel take and give ARGB.
 */
public class NativeImage implements AutoCloseable {
    private static final ValueLayout.OfInt PIXEL = ValueLayout.JAVA_INT_UNALIGNED.withOrder(ByteOrder.LITTLE_ENDIAN);

    private final int width;
    private final int height;
    private final Arena arena = Arena.ofShared();
    private final MemorySegment pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        // Arena allocations always start zeroed, so useCalloc needs no separate path.
        this.pixels = arena.allocate((long) width * height * 4);
    }

    /** Decodes an image file (PNG and the other formats ImageIO reads). */
    public static NativeImage read(InputStream in) throws IOException {
        // Any format ImageIO decodes is accepted, where Minecraft's read rejects data without a
        // PNG header.
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) throw new IOException("Not a readable image");
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixel(x, y, decoded.getRGB(x, y));
            }
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return swapRedBlue(pixels.get(PIXEL, offset(x, y)));
    }

    public void setPixel(int x, int y, int argb) {
        pixels.set(PIXEL, offset(x, y), swapRedBlue(argb));
    }

    /** Address of the first pixel. */
    public long getPointer() {
        return pixels.address();
    }

    private long offset(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        }
        return ((long) y * width + x) * 4;
    }

    private static int swapRedBlue(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | (color >> 16) & 0xFF;
    }

    /** Frees the pixels; the image cannot be used afterwards. */
    @Override
    public void close() {
        arena.close();
    }
}
