/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.DeviceInfo;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4f;

public final class RenderSystem {
    /**
     * Always present here; Minecraft's getDevice throws until the device has been initialized.
     */
    private static final GpuDevice DEVICE = new GpuDevice(new DeviceInfo("Stand-in device", false));
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    /**
     * Never set in this stub, so the bound projection is always the identity matrix.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    /** Compiled by the game's shader manager, from the shader sources in the selected packs. */
    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return Minecraft.getInstance().getShaderManager().getCompiledPipeline(pipeline);
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** Binds the projection matrix as the pass's "Projection" uniform. */
    public static void bindDefaultUniforms(RenderPass pass) {
        // Binds only Projection; Minecraft's also binds the fog, globals and lighting uniforms.
        ByteBuffer bytes = ByteBuffer.allocate(16 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : PROJECTION.get(new float[16])) bytes.putFloat(value);
        bytes.flip();
        GpuBuffer buffer = DEVICE.createBuffer(() -> "Projection", 0, bytes.capacity());
        DEVICE.createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
        pass.setUniform("Projection", buffer.slice());
    }

    /** A shared index buffer of sequential indices for a topology, grown as larger draws ask for it. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer;
        private VertexFormat.IndexType type = VertexFormat.IndexType.SHORT;
        private int indexCount;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public GpuBuffer getBuffer(int neededIndices) {
            if (buffer == null || neededIndices > indexCount) {
                // Sized to exactly the needed indices, rounded up to whole quads, where
                // Minecraft's rounds up twice the request, so this rebuilds more often.
                int vertexCount = topology == PrimitiveTopology.QUADS ? (neededIndices + 5) / 6 * 4 : neededIndices;
                int count = topology.indexCount(vertexCount);
                type = VertexFormat.IndexType.least(vertexCount);
                ByteBuffer bytes = ByteBuffer.allocate(count * type.bytes).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < count; i++) {
                    int index = topology == PrimitiveTopology.QUADS ? quadIndex(i) : i;
                    if (type == VertexFormat.IndexType.SHORT) bytes.putShort((short) index);
                    else bytes.putInt(index);
                }
                bytes.flip();
                if (buffer != null) buffer.close();
                buffer = DEVICE.createBuffer(() -> "Auto storage index buffer", 0, bytes.remaining());
                DEVICE.createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
                indexCount = count;
            }
            return buffer;
        }

        /** Quad q's corners 0..3 as triangles (0, 1, 2) and (2, 3, 0). */
        private static int quadIndex(int i) {
            int base = i / 6 * 4;
            return base + switch (i % 6) {
                case 0, 5 -> 0;
                case 1 -> 1;
                case 2, 3 -> 2;
                default -> 3;
            };
        }

        public VertexFormat.IndexType type() {
            return type;
        }
    }
}
