package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

/** A rising ember or soul spark. */
final class EmberParticle extends LifeParticle {
	private final boolean soul;
	private final float phase, sway;

	EmberParticle(ClientLevel level, double x, double y, double z, boolean soul) {
		super(level, x, y, z, LifeSprites.EMBER[0], AmbientLife.Kind.EMBER, 1, 4);
		this.soul = soul;
		quadSize = 0.055F + random.nextFloat() * 0.015F;
		lifetime = 25 + random.nextInt(40);
		phase = random.nextFloat() * Mth.TWO_PI;
		sway = 0.25F + random.nextFloat() * 0.25F;
		// small random horizontal scatter and a strong initial lift
		xd = random.nextGaussian() * 0.012;
		zd = random.nextGaussian() * 0.012;
		yd = 0.06 + random.nextDouble() * 0.05;
		// Sets the hot starting color before the first tick.
		color(0);
	}

	@Override
	protected void update() {
		// This local age shadows the field and is the fraction of the lifetime used, 0–1, while
		// this.age counts ticks.
		float age = (float) this.age / lifetime;
		// slow the climb, but keep a minimum lift
		yd = Math.max(0.012, yd * 0.95);
		// per-particle wobble across the wind, plus a wind drift that grows with age
		float wobble = Mth.sin(this.age * sway + phase) * 0.008F;
		// The wobble direction (0.47, -0.88) is perpendicular to the wind (0.88, 0.47), so it
		// sways sideways without adding speed along the wind.
		xd = xd * 0.9 + (double) (AmbientLife.WIND_X * 0.006F) * AmbientLife.gust * age + wobble * AmbientLife.WIND_Z;
		zd = zd * 0.9 + (double) (AmbientLife.WIND_Z * 0.006F) * AmbientLife.gust * age - wobble * AmbientLife.WIND_X;
		if (blocked(x + xd, y + yd, z + zd)) {
			retire();
			return;
		}
		moveBy(xd, yd, zd);
		// past mid-life, switch to the cooled sprite
		if (age > 0.45F) { setSprite(LifeSprites.EMBER[1]); }
		color(age);
	}

	private void color(float age) {
		if (soul) {
			if (age < 0.35F) { setColor(0.75F, 1.0F, 1.0F); }
			else if (age < 0.7F) { setColor(0.35F, 0.85F, 0.95F); }
			else { setColor(0.2F, 0.5F, 0.75F); }
		}
		else {
			if (age < 0.3F) { setColor(1.0F, 0.93F, 0.55F); }
			else if (age < 0.65F) { setColor(1.0F, 0.6F, 0.2F); }
			else { setColor(0.8F, 0.27F, 0.1F); }
		}
	}

	@Override
	protected float visibility(float partialTick) {
		// A flicker that dims the ember to 55% whenever the sine drops below -0.6.
		return Mth.sin((age + partialTick) * 1.9F + phase) > -0.6F ? 1 : 0.55F;
	}

	@Override
	protected int computeLight() { return LightTexture.FULL_BRIGHT; }
}
