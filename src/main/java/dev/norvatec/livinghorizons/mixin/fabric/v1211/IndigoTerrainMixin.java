package dev.norvatec.livinghorizons.mixin.fabric.v1211;

import dev.norvatec.livinghorizons.client.sway.SwayKindHolder;
import dev.norvatec.livinghorizons.client.sway.SwayMarker;

import net.fabricmc.fabric.impl.client.indigo.renderer.render.TerrainRenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code TerrainRenderContext} knows the block state that is currently being
 * tessellated, so it supplies the sway kind that the quad transform should
 * mark, and clears it once the block is done.
 */
@Mixin(value = TerrainRenderContext.class, remap = false)
abstract class IndigoTerrainMixin {
    /**
     * With require = 0 a missing target is ignored and no block gets a sway kind. The cast relies
     * on IndigoTransformMixin adding SwayKindHolder to this context.
     */
    @Inject(method = "tessellateBlock", at = @At("HEAD"), require = 0)
    private void horizons$captureState(class_2680 state, class_2338 pos, class_1087 model,
            class_4587 poseStack, CallbackInfo ci) {
        ((SwayKindHolder) (Object) this).horizons$setSwayKind(SwayMarker.kind(state));
    }

    /**
     * Reset on return so quads from later blocks in this context are not marked with this kind.
     */
    @Inject(method = "tessellateBlock", at = @At("RETURN"), require = 0)
    private void horizons$forgetState(class_2680 state, class_2338 pos, class_1087 model,
            class_4587 poseStack, CallbackInfo ci) {
        ((SwayKindHolder) (Object) this).horizons$setSwayKind(-1);
    }
}
