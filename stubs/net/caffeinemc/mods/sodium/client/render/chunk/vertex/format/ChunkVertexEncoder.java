/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.format;

/** Writes chunk vertices into a buffer. */
public interface ChunkVertexEncoder {
    /** One vertex of a quad being buffered: its position in the section and its colour (ARGB). */
    final class Vertex {
        public float x;
        public float y;
        public float z;
        public int color;
    }
}
