/*
 * Makes the lightmap pass compile WarmLightmap.PIPELINE in place of whatever vanilla chose, and
 * appends one float, the warmth, to the lightmap info uniform block. The two belong together,
 * because the warm shader expects that extra member.
 */
package dev.norvatec.livinghorizons.mixin;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.norvatec.livinghorizons.client.WarmLightmap;

import net.minecraft.client.renderer.Lightmap;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The lightmap pass runs the mod's warm pipeline, with the warmth appended to the lightmap info block. */
@Mixin(Lightmap.class)
abstract class LightmapMixin {
    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;getCompiledPipeline(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;)Lcom/mojang/renderpearl/api/pipeline/CompiledRenderPipeline;"))
    private RenderPipeline horizons$warmPipeline(RenderPipeline pipeline) {
        // Every pipeline passed to getCompiledPipeline inside render is replaced.
        return WarmLightmap.PIPELINE;
    }

    /** The warm fragment shader reads the warmth as the last member of the block. */
    @Inject(method = "writeInfo", at = @At("TAIL"))
    private void horizons$warmth(Std140Builder builder, LightmapRenderState state, CallbackInfo ci) {
        // TAIL puts the float after everything vanilla writes; in std140 a float packs right after
        // a vec3, so after three vec3s at 0, 16 and 32 it lands at byte 44.
        builder.putFloat(WarmLightmap.warmth());
    }
}
