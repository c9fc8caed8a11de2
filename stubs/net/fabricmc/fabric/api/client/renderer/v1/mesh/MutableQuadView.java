/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** A quad whose four vertices can be read and rewritten. */
public interface MutableQuadView {
    float x(int vertexIndex);

    float y(int vertexIndex);

    float z(int vertexIndex);

    MutableQuadView pos(int vertexIndex, float x, float y, float z);

    int color(int vertexIndex);

    MutableQuadView color(int vertexIndex, int color);
}
