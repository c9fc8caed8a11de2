package dev.norvatec.livinghorizons.compat;

/**
 * A per-group particle cap. The call keeps its shape, but the limit is not applied here.
 */
public final class ParticleGroup {

    public ParticleGroup(int limit) {
    }
}
