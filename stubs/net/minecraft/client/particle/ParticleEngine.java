/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the live particles, grouped by the layer they draw in (null for particles that are not quads). */
public class ParticleEngine {
    private final Map<SingleQuadParticle.Layer, List<Particle>> particles = new HashMap<>();

    public void add(Particle particle) {
        SingleQuadParticle.Layer layer = particle instanceof SingleQuadParticle quad ? quad.getLayer() : null;
        particles.computeIfAbsent(layer, key -> new ArrayList<>()).add(particle);
    }

    public String countParticles() {
        return String.valueOf(particles.values().stream().mapToInt(List::size).sum());
    }
}
