/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A block state's baked model: its quads in block space (0..1). */
public interface BlockStateModel {
    List<Quad> quads();

    /**
     * Four corners (x, y, z each) of a quad; the tint index picks the block's tint (-1: none); a quad on a side of the
     * block names it as its cull face (hidden by an occluding neighbour there); shade darkens sides turned from the sky.
     */
    record Quad(float[] corners, int tintIndex, @Nullable Direction cullFace, float shade) {
        public float x(int i) {
            return corners[i * 3];
        }

        public float y(int i) {
            return corners[i * 3 + 1];
        }

        public float z(int i) {
            return corners[i * 3 + 2];
        }
    }
}
