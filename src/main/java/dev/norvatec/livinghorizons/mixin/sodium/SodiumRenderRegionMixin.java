/*
 * Makes Sodium render regions answer their creation-time query from a value held by
 * SodiumShaderPatch instead of their own record.
 */
package dev.norvatec.livinghorizons.mixin.sodium;

import dev.norvatec.livinghorizons.client.sway.SodiumShaderPatch;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Makes every render region report the same shared creation time. */
@Mixin(value = RenderRegion.class, remap = false)
abstract class SodiumRenderRegionMixin {

    /**
     * Cancelling at HEAD skips the original body, and since epoch is read on each call, any change
     * to it is seen by all regions at once.
     */
    @Inject(method = "getCreationTime", at = @At("HEAD"), cancellable = true, require = 0)
    private void horizons$sharedClock(CallbackInfoReturnable<Long> cir) {
        cir.setReturnValue(SodiumShaderPatch.epoch);
    }
}
