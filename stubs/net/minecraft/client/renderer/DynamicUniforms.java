/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public class DynamicUniforms {
    /** A 4x4 float matrix then a float vec4. */
    private static final int TRANSFORM_SIZE = 16 * 4 + 4 * 4;

    /** Writes the model-view matrix and colour modulator into a fresh uniform buffer. */
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator) {
        ByteBuffer bytes = ByteBuffer.allocate(TRANSFORM_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : modelView.get(new float[16])) bytes.putFloat(value);
        bytes.putFloat(colorModulator.x()).putFloat(colorModulator.y()).putFloat(colorModulator.z())
                .putFloat(colorModulator.w()).flip();
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", 0, TRANSFORM_SIZE);
        GpuBufferSlice slice = buffer.slice();
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, bytes);
        return slice;
    }
}
