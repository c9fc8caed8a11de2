/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.textures;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** Holds the 4-byte texels written to it; nothing reaches a GPU. */
public class GpuTexture implements AutoCloseable {
    private final Supplier<String> label;
    private final int width;
    private final int height;
    private final ByteBuffer texels;
    private boolean closed;

    public GpuTexture(Supplier<String> label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.texels = ByteBuffer.allocate(width * height * 4);
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public ByteBuffer texels() {
        return texels;
    }

    @Override
    public void close() {
        closed = true;
    }
}
