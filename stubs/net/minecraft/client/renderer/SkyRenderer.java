/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import org.joml.Vector3fc;
import org.joml.Vector4f;

/** The sky pass: the sky disc in the sky colour. The pass is recorded, not drawn. */
public class SkyRenderer {
    public RenderPass lastPass;

    public void renderSky(Vector3fc skyColor, float partialTick) {
        RenderPass pass = new RenderPass();
        pass.pushDebugGroup(() -> "Sky disc");
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.SKY));
        pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(
                RenderSystem.getModelViewMatrixCopy(), new Vector4f(skyColor.x(), skyColor.y(), skyColor.z(), 1.0F)));
        pass.draw(0, 18);
        pass.popDebugGroup();
        lastPass = pass;
    }
}
