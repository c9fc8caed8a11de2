/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

/** The quad being rendered: its corners in block space and their colours. */
public class MutableQuadViewImpl {
    private BlockStateModel.Quad quad;
    private int color;

    public MutableQuadViewImpl set(BlockStateModel.Quad quad, int color) {
        this.quad = quad;
        this.color = color;
        return this;
    }

    public float x(int i) {
        return quad.x(i);
    }

    public float y(int i) {
        return quad.y(i);
    }

    public float z(int i) {
        return quad.z(i);
    }

    public int color(int i) {
        return color;
    }
}
