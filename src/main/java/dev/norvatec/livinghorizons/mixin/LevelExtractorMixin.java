/*
 * Forwards every section-dirty notification, in section coordinates, to ShadowVolume before
 * vanilla handles it, so the volume refreshes the same sections the chunk renderer rebuilds. The
 * reRenderOnMainThread flag is ignored, so both kinds of rebuild refresh it.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowVolume;

import net.minecraft.client.renderer.LevelExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A section marked for a rebuild is also refreshed in the shadow volume. */
@Mixin(LevelExtractor.class)
abstract class LevelExtractorMixin {
    @Inject(method = "setSectionDirty", at = @At("HEAD"))
    private void horizons$shadowSectionChanged(int sectionX, int sectionY, int sectionZ, boolean reRenderOnMainThread,
                                               CallbackInfo ci) {
        ShadowVolume.sectionChanged(sectionX, sectionY, sectionZ);
    }
}
