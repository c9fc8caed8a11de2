package dev.norvatec.livinghorizons.mixin.fabric.v1211;

import dev.norvatec.livinghorizons.client.sway.SwayKindHolder;
import dev.norvatec.livinghorizons.client.sway.SwayMarker;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * After {@code transform()} accepts a quad, rewrites the alpha of each vertex
 * colour with the sway marker when a sway kind is set. A kind of -1 skips
 * every other block.
 */
@Mixin(targets = "net.fabricmc.fabric.impl.client.indigo.renderer.render.AbstractRenderContext", remap = false)
abstract class IndigoTransformMixin implements SwayKindHolder {
    @Unique
    private int horizons$kind = -1;

    @Override
    public void horizons$setSwayKind(int kind) {
        this.horizons$kind = kind;
    }

    @Inject(method = "transform", at = @At("RETURN"), require = 0)
    private void horizons$markSway(MutableQuadView quad, CallbackInfoReturnable<Boolean> cir) {
        // A false return means transform rejected the quad, so it is left unmarked.
        if (horizons$kind == -1 || !cir.getReturnValueZ()) return;
        // Alpha depends on both the kind and each vertex's y, so the four vertices of a quad can
        // differ.
        for (int vertex = 0; vertex < 4; vertex++) {
            quad.color(vertex, SwayMarker.withAlpha(
                    quad.color(vertex), SwayMarker.alpha(horizons$kind, quad.y(vertex))));
        }
    }
}
