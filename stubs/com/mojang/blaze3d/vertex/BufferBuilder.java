/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import org.jspecify.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final PrimitiveTopology mode;
    private final VertexFormat format;
    private int vertices;
    private int vertexStart = -1;

    public BufferBuilder(ByteBufferBuilder buffer, PrimitiveTopology mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Unlike Minecraft's, the previous vertex is not checked for unset elements.
        vertexStart = buffer.reserve(format.vertexSize());
        buffer.buffer().putFloat(vertexStart, x).putFloat(vertexStart + 4, y).putFloat(vertexStart + 8, z);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        // Throws where Minecraft's ignores a colour given before any vertex or for a format
        // without colour.
        if (vertexStart < 0 || format.colorOffset() < 0) {
            throw new IllegalStateException("No vertex with a colour element to set the colour of");
        }
        int at = vertexStart + format.colorOffset();
        buffer.buffer().put(at, channel(r)).put(at + 1, channel(g)).put(at + 2, channel(b)).put(at + 3, channel(a));
        return this;
    }

    private static byte channel(float value) {
        return (byte) (int) (Math.clamp(value, 0.0f, 1.0f) * 255.0f);
    }

    /** The mesh of the vertices added so far, or null when none were. */
    public @Nullable MeshData build() {
        if (vertices == 0) {
            buffer.discard();
            return null;
        }
        MeshData.DrawState state = new MeshData.DrawState(format, vertices, mode.indexCount(vertices), mode,
                VertexFormat.IndexType.least(vertices));
        return new MeshData(buffer, buffer.written(), state);
    }
}
