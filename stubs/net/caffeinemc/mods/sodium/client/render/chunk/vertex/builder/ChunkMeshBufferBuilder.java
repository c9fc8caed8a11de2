/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.chunk.vertex.builder;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.minecraft.client.renderer.LevelExtractor;

/** A section's vertex buffer: each pushed quad's vertices are copied into the section's mesh. */
public class ChunkMeshBufferBuilder {
    private final List<LevelExtractor.Vertex> mesh;

    public ChunkMeshBufferBuilder(List<LevelExtractor.Vertex> mesh) {
        this.mesh = mesh;
    }

    public void push(ChunkVertexEncoder.Vertex[] vertices, int materialBits) {
        for (ChunkVertexEncoder.Vertex v : vertices) mesh.add(new LevelExtractor.Vertex(v.x, v.y, v.z, v.color));
    }
}
