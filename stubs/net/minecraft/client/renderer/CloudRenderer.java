/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;

import net.minecraft.client.CloudStatus;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The cloud pass: cells of the cloud texture drawn as slabs of a fixed height above the bottom. */
public class CloudRenderer {
    /** What the last frame drew; null when clouds were off. */
    public @Nullable Drawn drawn;
    /** The pipeline the clouds were last drawn with. */
    public @Nullable CompiledRenderPipeline pipeline;

    public record Drawn(int color, CloudStatus status, float bottom, float height, float fade, Vec3 camera) {
    }

    public void render(int color, CloudStatus status, float bottom, Vec3 cameraPosition, long gameTime, float partialTick) {
        drawn = null;
        if (status == CloudStatus.OFF) return;
        float height = 4.0F;
        draw(color, status, bottom, height, 0.0F, cameraPosition);
    }

    private void draw(int color, CloudStatus status, float bottom, float height, float fade, Vec3 camera) {
        drawn = new Drawn(color, status, bottom, height, fade, camera);
        pipeline = RenderSystem.getCompiledPipeline(RenderPipelines.CLOUDS);
    }
}
