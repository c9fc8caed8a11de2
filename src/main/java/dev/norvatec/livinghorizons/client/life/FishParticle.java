package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/** A small fish breaking the surface, arcing back down with gravity and diving under. */
final class FishParticle extends LifeParticle {
	private static final double GRAVITY = 0.055;
	private final double surfaceY;

	FishParticle(ClientLevel level, double x, double surfaceY, double z, double vx, double vy, double vz) {
		// Starts 0.05 below the surface.
		super(level, x, surfaceY - 0.05, z, LifeSprites.fish, AmbientLife.Kind.FISH, 1, 1);
		this.surfaceY = surfaceY;
		xd = vx;
		yd = vy;
		zd = vz;
		quadSize = 0.16F + random.nextFloat() * 0.05F;
		// Caps the leap at 60 ticks even if it never falls back below the surface.
		lifetime = 60;
	}

	@Override
	protected void update() {
		yd -= GRAVITY;
		moveBy(xd, yd, zd);
		// tilt with the arc: nose up on the way out, nose down on the way back
		roll = (float) Mth.atan2(yd, Math.sqrt(xd * xd + zd * zd));
		// yd < 0 keeps the first tick, which starts below the surface, from counting as a dive
		// while rising.
		if (yd < 0 && y < surfaceY) {
			// back under the water: splash and vanish
			AmbientLife.splash(level, x, surfaceY, z);
			remove();
		}
	}

	@Override
	protected boolean mirrors() { return true; }
}
