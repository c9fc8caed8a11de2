/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.level;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
