/* Stand-in for the host: written from this project's calls. */
package net.minecraft.core.particles;

public record ParticleLimit(int limit) {
}
