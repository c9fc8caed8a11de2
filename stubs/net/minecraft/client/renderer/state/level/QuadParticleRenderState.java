/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.particle.SingleQuadParticle;

/** The particle quads extracted for a frame, kept per layer in the order they were added. */
public class QuadParticleRenderState {
    private final Map<SingleQuadParticle.Layer, List<Quad>> quads = new LinkedHashMap<>();

    public record Quad(float x, float y, float z, float qx, float qy, float qz, float qw, float size,
                       float u0, float u1, float v0, float v1, int color, int light) {
    }

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                    float size, float u0, float u1, float v0, float v1, int color, int light) {
        quads.computeIfAbsent(layer, l -> new ArrayList<>())
                .add(new Quad(x, y, z, qx, qy, qz, qw, size, u0, u1, v0, v1, color, light));
    }
}
