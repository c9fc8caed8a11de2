/*
 * Reads two private fields of Angelica's CloudLayerRenderer through shadows and forwards their
 * current values to AngelicaClouds on every renderInner call.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.AngelicaClouds;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.gtnewhorizons.angelica.render.CloudLayerRenderer", remap = false)
abstract class AngelicaCloudRenderMixin {

    /**
     * With remap off, the shadow names and types must match the target's fields exactly. The
     * values are read live on each render and are not stored here.
     */
    @Shadow
    private int cloudMode;

    @Shadow
    private float cachedCellHeightBlocks;

    /** Hands the layer's cloud mode and cell height to the cloud shading right after the shader program is bound. */
    @Inject(
            method = "renderInner",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/embeddedt/embeddium/impl/gl/shader/GlProgram;bind()V",
                    shift = At.Shift.AFTER))
    private void livinghorizons$cloudShading(float partialTicks, CallbackInfoReturnable<Boolean> cir) {
        AngelicaClouds.bound(cloudMode, cachedCellHeightBlocks);
    }
}
