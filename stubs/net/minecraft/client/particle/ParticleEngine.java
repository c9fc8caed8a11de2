/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.ParticleLimit;

/**
 * Holds the live particles, grouped by the layer they draw in (null for particles that are not
 * quads), as the game does: new particles wait until the next tick, a particle with a limit is
 * dropped when that limit's count is full, and each layer keeps at most 16384 (oldest go first).
 */
public class ParticleEngine {
    private static final int MAX_PER_LAYER = 16384;

    private final Map<SingleQuadParticle.Layer, Queue<Particle>> particles = new LinkedHashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final Map<ParticleLimit, Integer> trackedParticleCounts = new HashMap<>();

    public void add(Particle particle) {
        ParticleLimit limit = particle.getParticleLimit().orElse(null);
        if (limit != null) {
            int count = trackedParticleCounts.getOrDefault(limit, 0);
            if (count >= limit.limit()) return;
            trackedParticleCounts.put(limit, count + 1);
        }
        particlesToAdd.add(particle);
    }

    /** Ticks every live particle, drops the removed ones, then takes in the new ones. */
    public void tick() {
        for (Queue<Particle> group : particles.values()) {
            Iterator<Particle> it = group.iterator();
            while (it.hasNext()) {
                Particle particle = it.next();
                particle.tick();
                if (!particle.isAlive()) {
                    it.remove();
                    release(particle);
                }
            }
        }
        Particle particle;
        while ((particle = particlesToAdd.poll()) != null) {
            Queue<Particle> group = particles.computeIfAbsent(layer(particle), key -> new ArrayDeque<>());
            if (group.size() >= MAX_PER_LAYER) release(group.poll());
            group.add(particle);
        }
    }

    private static SingleQuadParticle.Layer layer(Particle particle) {
        return particle instanceof SingleQuadParticle quad ? quad.getLayer() : null;
    }

    private void release(Particle particle) {
        particle.getParticleLimit().ifPresent(limit -> trackedParticleCounts.merge(limit, -1, Integer::sum));
    }

    /** Hands every live quad particle to the render state. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (Map.Entry<SingleQuadParticle.Layer, Queue<Particle>> entry : particles.entrySet()) {
            if (entry.getKey() == null) continue;
            for (Particle particle : entry.getValue()) ((SingleQuadParticle) particle).extract(state, camera, partialTick);
        }
    }

    public void clearParticles() {
        particles.clear();
        particlesToAdd.clear();
        trackedParticleCounts.clear();
    }

    public String countParticles() {
        return String.valueOf(particles.values().stream().mapToInt(Queue::size).sum());
    }

    /** The live particles of a class (and its subclasses). */
    public <T extends Particle> List<T> live(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Queue<Particle> group : particles.values()) {
            for (Particle particle : group) {
                if (type.isInstance(particle)) found.add(type.cast(particle));
            }
        }
        return found;
    }

    /** Live particles per class (simple name), sorted by name. */
    public Map<String, Integer> countByClass() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Queue<Particle> group : particles.values()) {
            for (Particle particle : group) {
                String name = particle.getClass().getSimpleName();
                counts.merge(name.isEmpty() ? particle.getClass().getName() : name, 1, Integer::sum);
            }
        }
        return counts;
    }
}
