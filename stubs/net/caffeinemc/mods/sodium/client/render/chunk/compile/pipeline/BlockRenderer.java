/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.joml.Vector3f;

/** Bakes block models into chunk meshes: the quad being buffered and the block's offset in its section. */
public class BlockRenderer {
    private final ChunkVertexEncoder.Vertex[] vertices = {
            new ChunkVertexEncoder.Vertex(), new ChunkVertexEncoder.Vertex(),
            new ChunkVertexEncoder.Vertex(), new ChunkVertexEncoder.Vertex()
    };
    private final Vector3f posOffset = new Vector3f();
}
