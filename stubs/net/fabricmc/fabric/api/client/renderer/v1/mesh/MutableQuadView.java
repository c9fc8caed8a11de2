/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** A quad whose four vertices can be read and rewritten. */
public interface MutableQuadView {
    float y(int vertexIndex);

    int color(int vertexIndex);

    MutableQuadView color(int vertexIndex, int color);
}
