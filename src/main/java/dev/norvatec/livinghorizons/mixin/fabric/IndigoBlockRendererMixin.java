/*
 * Marks block quads on the Fabric Indigo render path by rewriting the alpha of each vertex color
 * through SwayMarker. At the start of each block tessellation, the block's sway kind is read from
 * its state into a per-renderer field. Each quad that then passes the transform step has its four
 * vertex colors recoloured from that kind and the vertex height. The capture must run before
 * transform for the field to belong to the current block.
 */
package dev.norvatec.livinghorizons.mixin.fabric;

import dev.norvatec.livinghorizons.client.sway.SwayMarker;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.impl.client.indigo.renderer.render.AltModelBlockRendererImpl;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Indigo quad path. */
@Mixin(value = AltModelBlockRendererImpl.class, remap = false)
public abstract class IndigoBlockRendererMixin {

    /**
     * Sway kind of the block being tessellated, where -1 means no marking; it keeps its value
     * until the next tesselateBlock overwrites it.
     */
    @Unique
    private int horizons$kind = -1;

    @Inject(method = "tesselateBlock", at = @At("HEAD"), require = 0)
    private void horizons$captureState(QuadEmitter quadEmitter, float originX, float originY, float originZ,
                                       BlockAndTintGetter level, BlockPos pos, BlockState state, BlockStateModel model,
                                       long seed, CallbackInfo ci) {
        horizons$kind = SwayMarker.kind(state);
    }

    @Inject(method = "transform", at = @At("RETURN"), require = 0)
    private void horizons$markSway(MutableQuadView quad, CallbackInfoReturnable<Boolean> cir) {
        // A false result from transform means the quad is not emitted, so there is nothing to
        // mark.
        if (horizons$kind == -1 || !cir.getReturnValueZ()) return;

        for (int i = 0; i < 4; i++) {
            // The alpha is derived per vertex from its own y, so corners of one quad at different
            // heights can get different values.
            quad.color(i, SwayMarker.withAlpha(quad.color(i), SwayMarker.alpha(horizons$kind, quad.y(i))));
        }
    }
}
