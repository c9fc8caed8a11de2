/*
 * Holds the one shared particle layer that faint particles are put on; it is built once at class
 * load and has no other state.
 */
package dev.norvatec.livinghorizons.client.particle;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.data.AtlasIds;

/**
 * The render layer of the faint particles: translucent quads on the particle atlas, kept in a
 * batch of their own so the engine draws them after the vanilla translucent particles.
 */
public final class FaintParticles {

    public static final SingleQuadParticle.Layer LAYER =
            new SingleQuadParticle.Layer("livinghorizons:faint", true, AtlasIds.PARTICLES);

    private FaintParticles() {
    }
}
