/*
 * Lets LightTweaks adjust the lightmap render state once vanilla has filled it for the frame, so
 * the tint works on this frame's values and is what the lightmap pass then draws.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.LightTweaks;

import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tints the lightmap once its state has been extracted for the frame. */
@Mixin(LightmapRenderStateExtractor.class)
abstract class LightmapRenderStateExtractorMixin {
    @Inject(method = "extract", at = @At("TAIL"))
    private void horizons$tint(LightmapRenderState state, float partialTick, CallbackInfo ci) {
        LightTweaks.apply(state);
    }
}
