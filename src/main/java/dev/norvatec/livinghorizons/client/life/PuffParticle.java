package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Steam and smoke: a rising puff that drifts with the gust, steps through a four-frame sprite
 * ramp as it ages, and thins out over its life.
 */
final class PuffParticle extends LifeParticle {
    private final double rise;
    /**
     * This puff's starting alpha; baseAlpha is derived from it every tick.
     */
    private final float alpha;
    private final float phase;

    private PuffParticle(ClientLevel level, double x, double y, double z,
                         AmbientLife.Kind kind, float shade, float puffAlpha, double rise, int maxAge) {
        // Fades in over 3 ticks and out over 8.
        super(level, x, y, z, LifeSprites.PUFF[0], kind, 3, 8);
        this.rise = rise;
        alpha = puffAlpha;
        lifetime = maxAge;
        phase = random.nextFloat() * Mth.TWO_PI;
        quadSize = 0.17f + random.nextFloat() * 0.06f;
        baseAlpha = puffAlpha;
        // Blue sits 2% above the other channels, capped at 1.
        setColor(shade, shade, Math.min(1f, shade * 1.02f));
    }

    static PuffParticle smoke(ClientLevel level, double x, double y, double z) {
        // Smoke is darker and denser than steam, rises more slowly and lasts longer.
        float shade = 0.5f + level.getRandom().nextFloat() * 0.12f;
        return new PuffParticle(level, x, y, z, AmbientLife.Kind.SMOKE,
                shade, 0.60f, 0.025 + level.getRandom().nextDouble() * 0.01, 50 + level.getRandom().nextInt(30));
    }

    static PuffParticle steam(ClientLevel level, double x, double y, double z) {
        float shade = 0.92f + level.getRandom().nextFloat() * 0.08f;
        return new PuffParticle(level, x, y, z, AmbientLife.Kind.STEAM,
                shade, 0.50f, 0.045 + level.getRandom().nextDouble() * 0.02, 30 + level.getRandom().nextInt(25));
    }

    @Override
    protected void update() {
        // The lifetime fraction, from 0 to 1, which shadows the age field inside this method.
        float age = (float) this.age / lifetime;
        // Rises more slowly with age and is pushed by the gust more the older it is.
        yd = rise * (1.0 - 0.6 * age);
        float wobble = Mth.sin(this.age * 0.2f + phase) * 0.004f;
        // The gust push is zero at spawn and reaches full strength at the end of its life.
        xd = 0.015 * AmbientLife.WIND_X * AmbientLife.gust * age + wobble;
        zd = 0.015 * AmbientLife.WIND_Z * AmbientLife.gust * age - wobble;
        // Stop rising a little below anything overhead.
        if (blocked(x, y + yd + 0.15, z)) yd = 0;
        // When the sideways path is blocked, all horizontal motion stops for this tick.
        if (blocked(x + xd, y + yd, z + zd)) xd = zd = 0;
        moveBy(xd, yd, zd);
        // The frame changes at 15%, 40% and 75% of its life.
        setSprite(LifeSprites.PUFF[age < 0.15f ? 0 : age < 0.4f ? 1 : age < 0.75f ? 2 : 3]);
        baseAlpha = alpha * (1f - 0.45f * age); // ends at 55% of its starting alpha
    }
}
