/* Stand-in for the host: written from this project's calls. */
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    private final String name;

    SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
