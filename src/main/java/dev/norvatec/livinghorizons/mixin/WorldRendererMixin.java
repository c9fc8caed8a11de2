/*
 * Wraps each block render that updateRenderer makes while it rebuilds a chunk section. Blocks
 * whose SwayMarker.kind is -1 render untouched. For every other block, the shared Tessellator's
 * vertex count before the draw goes with the kind and the block's y to SwayMarker.mark after the
 * draw. The plugin applies this mixin only when Angelica is absent.
 */
package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.norvatec.livinghorizons.client.sway.SwayMarker;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Marks the tessellator vertices of swaying blocks while chunk sections are rebuilt: the vertex count before the block
 * is drawn tells {@link SwayMarker} where that block's vertices start.
 */
@Mixin(WorldRenderer.class)
abstract class WorldRendererMixin {

    @WrapOperation(
            method = "updateRenderer",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/renderer/RenderBlocks;renderBlockByRenderType(Lnet/minecraft/block/Block;III)Z"))
    private boolean livinghorizons$markSway(
            RenderBlocks renderer, Block block, int x, int y, int z, Operation<Boolean> render) {
        // Metadata is read from the renderer's block access at the same coordinates, so the kind
        // can depend on block state as well as on block type.
        int kind = SwayMarker.kind(block, renderer.field_147845_a.func_72805_g(x, y, z));
        if (kind == -1) {
            return render.call(renderer, block, x, y, z);
        }
        // Vanilla block rendering writes into this static instance, so the count read here is
        // where this block's vertices begin.
        Tessellator tessellator = Tessellator.field_78398_a;
        int first = SwayMarker.vertexCount(tessellator);
        boolean drawn = render.call(renderer, block, x, y, z);
        // mark runs whatever drawn reports, and drawn is passed back unchanged.
        SwayMarker.mark(tessellator, first, kind, y);
        return drawn;
    }
}
