/*
 * Builds the night sky as a quad mesh on the CPU, uploads it into one GPU vertex buffer, and
 * replays it with a fixed pipeline. prepare() must run before draw() in a frame, because it leaves
 * indexCount and buffer as static state that draw() reads. It resets indexCount first, so a frame
 * with no visible sky or no vertices draws nothing. The CPU staging memory and the GPU buffer are
 * both kept across frames and reused, and they grow only when a mesh no longer fits.
 */
package dev.norvatec.livinghorizons.client.sky;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Vector4f;

public final class SkyPass {
    /**
     * Quads with position and colour, overlay blending and no culling, so each sky square draws
     * whichever way its corners wind.
     */
    private static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withLocation(Identifier.fromNamespaceAndPath("livinghorizons", "pipeline/night_sky"))
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.OVERLAY))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withCull(false)
            .build();

    private static ByteBufferBuilder bytes;
    private static GpuBuffer buffer;
    private static int indexCount;

    private SkyPass() {
    }

    /** builds the night sky mesh and uploads it, ready for {@link #draw} */
    public static void prepare() {
        // Cleared before any early return, so a skipped or empty build leaves draw() with nothing
        // to do instead of replaying the previous mesh.
        indexCount = 0;
        // This is the partial tick; it is what NightSky.visible and NightSky.build receive as
        // partialTick.
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        if (!NightSky.visible(partialTick)) {
            return;
        }
        if (bytes == null) {
            // Allocated once and reused by every later build.
            bytes = new ByteBufferBuilder(32_768);
        }
        BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
        NightSky.build((x, y, z, r, g, b, a) -> builder.addVertex(x, y, z).setColor(r, g, b, a), partialTick);

        // build() yields null when no vertex was added; the try block closes the mesh once its
        // bytes have been written to the GPU buffer.
        try (MeshData mesh = builder.build()) {
            if (mesh == null) {
                return;
            }
            ByteBuffer data = mesh.vertexBuffer();
            if (buffer == null || buffer.size() < data.remaining()) {
                if (buffer != null) {
                    buffer.close();
                }
                // Doubling leaves headroom so slow growth doesn't reallocate every frame: a 40,000
                // byte mesh gets 80,000 bytes, and a 20,000 byte mesh gets the 65,536 byte floor.
                int size = Math.max(data.remaining() * 2, 64 * 1024);
                buffer = RenderSystem.getDevice().createBuffer(() -> "Living Horizons night sky", 40, size);
            }
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
            indexCount = mesh.drawState().indexCount();
        }
    }

    public static void draw(RenderPass pass) {
        if (indexCount == 0 || buffer == null) {
            return;
        }
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // The shared sequential index buffer, sized to cover indexCount, stands in for a per-mesh
        // index buffer.
        GpuBuffer indexBuffer = indices.getBuffer(indexCount);
        // A white colour multiplier lets the vertex colours pass through unchanged under the
        // current model-view matrix.
        GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(RenderSystem.getModelViewMatrixCopy(), new Vector4f(1, 1, 1, 1));

        pass.pushDebugGroup(() -> "Living Horizons night sky");
        pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", transforms);
        pass.setVertexBuffer(0, buffer.slice());
        pass.setIndexBuffer(indexBuffer, indices.type());
        pass.drawIndexed(indexCount, 1, 0, 0, 0);
        pass.popDebugGroup();
    }
}
