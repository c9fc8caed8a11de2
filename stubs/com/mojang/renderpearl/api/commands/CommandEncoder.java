/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.nio.ByteBuffer;

/** Copies what it is given into the stand-in buffers and textures. */
public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException("Writing " + data.remaining() + " bytes into a slice of " + slice.length());
        }
        slice.buffer().data().put(slice.offset(), data, data.position(), data.remaining());
    }

    /** Writes a width x height block of 4-byte texels, packed row after row in data, at (x, y). */
    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mipLevel, int depth, int x, int y,
                               int width, int height) {
        int rowBytes = width * 4;
        int textureRow = texture.getWidth(mipLevel) * 4;
        for (int row = 0; row < height; row++) {
            texture.texels().put((y + row) * textureRow + x * 4, data, data.position() + row * rowBytes, rowBytes);
        }
    }
}
