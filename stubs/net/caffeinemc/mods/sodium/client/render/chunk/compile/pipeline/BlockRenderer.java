/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import java.util.Arrays;

import net.caffeinemc.mods.sodium.client.render.chunk.terrain.material.Material;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder.ChunkMeshBufferBuilder;
import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.caffeinemc.mods.sodium.client.render.model.MutableQuadViewImpl;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Bakes block models into chunk meshes: the quad being buffered and the block's offset in its section. */
public class BlockRenderer {
    private final ChunkVertexEncoder.Vertex[] vertices = {
            new ChunkVertexEncoder.Vertex(), new ChunkVertexEncoder.Vertex(),
            new ChunkVertexEncoder.Vertex(), new ChunkVertexEncoder.Vertex()
    };
    private final Vector3f posOffset = new Vector3f();
    private final MutableQuadViewImpl quad = new MutableQuadViewImpl();
    private final Material material = new Material();
    private final float[] brightness = new float[4];
    private final BlockAndTintGetter level;
    private final ChunkMeshBufferBuilder builder;

    public BlockRenderer(BlockAndTintGetter level, ChunkMeshBufferBuilder builder) {
        this.level = level;
        this.builder = builder;
    }

    /** Every quad of the model not hidden by an occluding neighbour, tinted, at the block's place in its section. */
    public void renderModel(BlockStateModel model, BlockState state, BlockPos pos, BlockPos origin) {
        posOffset.set(pos.getX() - origin.getX(), pos.getY() - origin.getY(), pos.getZ() - origin.getZ());
        for (BlockStateModel.Quad q : model.quads()) {
            if (q.cullFace() != null && level.getBlockState(pos.offset(q.cullFace().getStepX(), q.cullFace().getStepY(),
                    q.cullFace().getStepZ())).canOcclude()) continue;
            quad.set(q, 0xFF000000 | BlockModelShaper.tintColor(level, pos, q.tintIndex()));
            Arrays.fill(brightness, q.shade());
            bufferQuad(quad, brightness, material);
        }
    }

    private void bufferQuad(MutableQuadViewImpl quad, float[] brightnessTable, Material material) {
        for (int i = 0; i < 4; i++) {
            ChunkVertexEncoder.Vertex v = vertices[i];
            v.x = posOffset.x + quad.x(i);
            v.y = posOffset.y + quad.y(i);
            v.z = posOffset.z + quad.z(i);
            v.color = BlockModelShaper.shade(quad.color(i), brightnessTable[i]);
        }
        builder.push(vertices, 0);
    }
}
