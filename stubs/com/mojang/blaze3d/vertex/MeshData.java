/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder owner;
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;

    MeshData(ByteBufferBuilder owner, ByteBuffer vertexBuffer, DrawState drawState) {
        this.owner = owner;
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    /** Hands the bytes back to the builder for reuse. */
    @Override
    public void close() {
        owner.discard();
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology mode,
                            VertexFormat.IndexType indexType) {
    }
}
