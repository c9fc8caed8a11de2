/*
 * Applies the same per-vertex alpha marking on Sodium's chunk-meshing path. renderModel records
 * the block's sway kind at its start, and each quad buffered afterwards for that model is
 * rewritten just before its vertices are pushed to the mesh builder. The height passed to
 * SwayMarker is measured from posOffset rather than taken from the stored vertex position.
 * renderModel must run before bufferQuad so the kind belongs to the current block.
 */
package dev.norvatec.livinghorizons.mixin.sodium;

import dev.norvatec.livinghorizons.client.sway.SwayMarker;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sodium chunk baking. */
@Mixin(value = BlockRenderer.class, remap = false)
abstract class SodiumBlockRendererMixin {

    /**
     * Holds the current quad's vertices; edits made here change what push receives.
     */
    @Shadow @Final private ChunkVertexEncoder.Vertex[] vertices;
    @Shadow @Final private Vector3f posOffset;

    @Unique
    private int horizons$kind = -1;

    @Inject(method = "renderModel", at = @At("HEAD"), require = 0)
    private void horizons$captureState(BlockStateModel model, BlockState state, BlockPos pos, BlockPos origin,
                                       CallbackInfo ci) {
        horizons$kind = SwayMarker.kind(state);
    }

    /**
     * At the push call, the vertices array already holds this quad's final positions and colors,
     * so rewritten colors go straight into the mesh.
     */
    @Inject(
            method = "bufferQuad",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/vertex/builder/ChunkMeshBufferBuilder;push([Lnet/caffeinemc/mods/sodium/client/render/chunk/vertex/format/ChunkVertexEncoder$Vertex;I)V"),
            require = 0
    )
    private void horizons$markSway(MutableQuadViewImpl quad, float[] brightnessTable, Material material,
                                   CallbackInfo ci) {
        // A kind of -1 means no marking, and the quad is pushed unchanged.
        if (horizons$kind == -1) return;

        // just before push: height is taken relative to posOffset.
        for (ChunkVertexEncoder.Vertex vert : this.vertices) {
            // Example: with posOffset.y of 64 and a vertex at y 64.5, the alpha is computed from a
            // height of 0.5.
            vert.color = SwayMarker.withAlpha(vert.color, SwayMarker.alpha(horizons$kind, vert.y - this.posOffset.y));
        }
    }
}
