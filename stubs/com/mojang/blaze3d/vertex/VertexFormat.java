/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.vertex;

/** A vertex layout: bytes per vertex and where the 4-byte RGBA colour sits (-1 without colour). */
public record VertexFormat(String name, int vertexSize, int colorOffset) {

    public enum IndexType {
        SHORT(2),
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }

        /** The smallest type that can address the given number of vertices. */
        public static IndexType least(int vertexCount) {
            return (vertexCount & ~0xFFFF) != 0 ? INT : SHORT;
        }
    }
}
