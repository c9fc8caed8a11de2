/*
 * Wind-blown sand grains or snow wisps, built through the sand and snow factories. The constructor
 * fixes a heading near the wind direction and a per-particle speed. Each update then moves along
 * that heading, scaled by the current gust, with a small sine bob, and retires the particle at its
 * first collision. Snow wisps also shrink as they fade.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/** Windblown particles: sand/red sand grains, or snow wisps. */
final class DriftParticle extends LifeParticle {
	private final boolean snow;
	private final float speed, phase;
	private final double dirX, dirZ;

	private DriftParticle(ClientLevel level, double x, double y, double z, boolean snow) {
		// Sprite, kind and both integer arguments all switch on snow, so grains and wisps are
		// budgeted separately.
		super(level, x, y, z,
						snow ? LifeSprites.WISP[0] : LifeSprites.GRAIN[2],
						snow ? AmbientLife.Kind.SPINDRIFT : AmbientLife.Kind.SAND,
						snow ? 6 : 3, snow ? 10 : 4);
		this.snow = snow;
		phase = random.nextFloat() * Mth.TWO_PI;
		// carry roughly in the wind direction, with a little scatter
		float heading = (float) Mth.atan2(AmbientLife.WIND_Z, AmbientLife.WIND_X) + (random.nextFloat() - 0.5F) * 0.5F;
		dirX = Mth.cos(heading);
		dirZ = Mth.sin(heading);
		if (snow) {
			setSprite(LifeSprites.WISP[random.nextInt(LifeSprites.WISP.length)]);
			speed = 0.14F + random.nextFloat() * 0.1F;
			lifetime = 15 + random.nextInt(25);
			quadSize = 0.25F + random.nextFloat() * 0.15F;
			baseAlpha = 0.26F + random.nextFloat() * 0.12F;
			rCol = 0.95F;
			gCol = 0.97F;
			bCol = 1.0F;
		}
		else {
			// About 70% of grains use GRAIN[2] and the rest GRAIN[1].
			setSprite(LifeSprites.GRAIN[random.nextFloat() < 0.7F ? 2 : 1]);
			speed = 0.18F + random.nextFloat() * 0.14F;
			lifetime = 20 + random.nextInt(40);
			quadSize = 0.035F + random.nextFloat() * 0.015F;
			baseAlpha = 0.9F;
		}
	}

	/** A tiny sand grain, tinted red or pale sand with a slight random shade. */
	static DriftParticle sand(ClientLevel level, double x, double y, double z, boolean red) {
		DriftParticle grain = new DriftParticle(level, x, y, z, false);
		// Shade runs 0.92–1.0 and scales all three channels, so grains vary only in brightness,
		// not hue.
		float shade = 0.92F + grain.random.nextFloat() * 0.08F;
		if (red) {
			grain.setColor(0.76F * shade, 0.43F * shade, 0.19F * shade);
		}
		else {
			grain.setColor(0.88F * shade, 0.82F * shade, 0.64F * shade);
		}
		return grain;
	}

	static DriftParticle snow(ClientLevel level, double x, double y, double z) {
		return new DriftParticle(level, x, y, z, true);
	}

	@Override
	protected void update() {
		// Heading and speed are fixed at spawn; only gust changes the pace from tick to tick.
		float pace = speed * AmbientLife.gust;
		xd = dirX * pace;
		zd = dirZ * pace;
		yd = snow
						? Mth.sin(age * 0.3F + phase) * 0.008
						: Mth.sin(age * 0.6F + phase) * 0.015;
		if (blocked(x + xd, y + yd, z + zd)) {
			retire();
			// Velocity is zeroed after retiring so the particle stops moving.
			yd = xd = zd = 0;
			return;
		}
		moveBy(xd, yd, zd);
		faceMotion(xd, yd, zd);
	}

	@Override
	protected boolean fadesBySize() { return snow; }
	@Override
	public float getQuadSize(float partialTick) {
		// Size is quadSize × (0.4 + 0.6 × fadeAmount): full size at fadeAmount 1, 40% at
		// fadeAmount 0.
		return snow ? quadSize * (0.4F + 0.6F * fadeAmount(partialTick)) : quadSize;
	}
}
