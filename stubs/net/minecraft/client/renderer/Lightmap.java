/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.state.LightmapRenderState;

/** The lightmap pass: a full-screen pipeline run over the 16x16 lightmap with the LightmapInfo block. */
public class Lightmap {
    private final GpuBuffer info = RenderSystem.getDevice().createBuffer(() -> "Lightmap info", 128, 64);
    /** The pass of the last frame, as it was recorded. */
    public RenderPass lastPass;

    public void render(LightmapRenderState state) {
        Std140Builder builder = Std140Builder.intoBuffer(ByteBuffer.allocate(64));
        writeInfo(builder, state);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(info.slice(), builder.get());
        RenderPass pass = new RenderPass();
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.LIGHTMAP));
        pass.setUniform("LightmapInfo", info.slice());
        pass.draw(0, 3);
        lastPass = pass;
    }

    private void writeInfo(Std140Builder builder, LightmapRenderState state) {
        builder.putVec3(state.blockLightTint).putVec3(state.skyLightColor).putVec3(state.ambientColor);
    }
}
