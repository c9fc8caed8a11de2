package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

/** A night firefly: erratic flight, blinking in periodic pulses that fade in and out. */
final class FireflyParticle extends LifeParticle {
	private static final double MAX_SPEED = 0.03;
	private final double homeY;
	private final int period, onTicks, offset;

	FireflyParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z, LifeSprites.firefly, AmbientLife.Kind.FIREFLY, 20, 30);
		this.homeY = y;
		quadSize = 0.1F + random.nextFloat() * 0.03F;
		lifetime = 600 + random.nextInt(800);
		// most of the time dark, then a burst of glowing
		period = 50 + random.nextInt(60);
		onTicks = 18 + random.nextInt(16);
		offset = random.nextInt(period);
	}

	@Override
	protected void update() {
		if (!AmbientLife.night || !AmbientLife.calm) { retire(); }
		// Random acceleration with 3% damping, clamped to MAX_SPEED on each axis.
		xd = Mth.clamp((xd + (random.nextFloat() - 0.5F) * 0.004) * 0.97, -MAX_SPEED, MAX_SPEED);
		zd = Mth.clamp((zd + (random.nextFloat() - 0.5F) * 0.004) * 0.97, -MAX_SPEED, MAX_SPEED);
		// Pulled back toward homeY by 0.002 per block of offset.
		yd = Mth.clamp((yd + (random.nextFloat() - 0.5F) * 0.003 + (homeY - y) * 0.002) * 0.97, -0.02, 0.02);
		if (blocked(x + xd, y + yd, z + zd)) {
			// Turns back horizontally and nudges upward to get off the obstacle.
			xd = -xd;
			zd = -zd;
			yd = Math.abs(yd) + 0.005;
		}
		moveBy(xd, yd, zd);
	}

	@Override
	protected float visibility(float partialTick) {
		// a single smooth glow-pulse of onTicks ticks, then dark until the next period
		float t = ((age + offset) % period + partialTick) / onTicks;
		return t >= 1 ? 0 : Mth.sin(t * Mth.PI);
	}

	@Override
	protected int computeLight() { return LightTexture.FULL_BRIGHT; }
}
