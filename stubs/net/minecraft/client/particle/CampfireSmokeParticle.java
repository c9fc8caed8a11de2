/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** Campfire smoke; moves with the plain particle tick. */
public class CampfireSmokeParticle extends Particle {
    public CampfireSmokeParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
