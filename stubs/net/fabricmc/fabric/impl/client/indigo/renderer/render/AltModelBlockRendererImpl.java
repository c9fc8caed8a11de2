/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.impl.client.indigo.renderer.render;

import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Indigo's block renderer, used by the game's section compiler: each quad of a block's model is emitted in block
 * space, passed through the quad transform, and the kept quads are written at the block's origin in the section.
 */
public class AltModelBlockRendererImpl {
    private final List<LevelExtractor.Vertex> mesh;

    public AltModelBlockRendererImpl(List<LevelExtractor.Vertex> mesh) {
        this.mesh = mesh;
    }

    public void tesselateBlock(QuadEmitter quadEmitter, float originX, float originY, float originZ, BlockAndTintGetter level,
                               BlockPos pos, BlockState state, BlockStateModel model, long seed) {
        // The seed and state are ignored here, while Indigo uses the seed to pick among a model's
        // random parts.
        for (BlockStateModel.Quad q : model.quads()) {
            // A face is culled whenever the neighbour can occlude, whatever its shape, unlike the
            // game's face test, which compares the two faces' shapes.
            if (q.cullFace() != null && level.getBlockState(pos.offset(q.cullFace().getStepX(), q.cullFace().getStepY(),
                    q.cullFace().getStepZ())).canOcclude()) continue;
            // Flat colour only: Indigo also computes ambient occlusion and light values per
            // vertex, which this writes none of.
            int color = BlockModelShaper.shade(0xFF000000 | BlockModelShaper.tintColor(level, pos, q.tintIndex()), q.shade());
            for (int i = 0; i < 4; i++) quadEmitter.pos(i, q.x(i), q.y(i), q.z(i)).color(i, color);
            if (!transform(quadEmitter)) continue;
            for (int i = 0; i < 4; i++) {
                mesh.add(new LevelExtractor.Vertex(originX + quadEmitter.x(i), originY + quadEmitter.y(i), originZ + quadEmitter.z(i),
                        quadEmitter.color(i)));
            }
        }
    }

    /** The render context's quad transforms; none are registered, so every quad is kept. */
    private boolean transform(MutableQuadView quad) {
        return true;
    }

    /** The quad a block's model emits into: four corners and their colours. */
    public static final class Emitter implements QuadEmitter {
        private final float[] positions = new float[12];
        private final int[] colors = new int[4];

        @Override
        public float x(int i) {
            return positions[i * 3];
        }

        @Override
        public float y(int i) {
            return positions[i * 3 + 1];
        }

        @Override
        public float z(int i) {
            return positions[i * 3 + 2];
        }

        @Override
        public Emitter pos(int i, float x, float y, float z) {
            positions[i * 3] = x;
            positions[i * 3 + 1] = y;
            positions[i * 3 + 2] = z;
            return this;
        }

        @Override
        public int color(int i) {
            return colors[i];
        }

        @Override
        public Emitter color(int i, int color) {
            colors[i] = color;
            return this;
        }
    }
}
