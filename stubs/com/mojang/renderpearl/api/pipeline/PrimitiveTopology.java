/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES,
    QUADS;

    /** Indices needed to draw the vertices; a quad is drawn as two triangles. */
    public int indexCount(int vertexCount) {
        return this == QUADS ? vertexCount / 4 * 6 : vertexCount;
    }
}
