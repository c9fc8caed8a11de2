/*
 * Snowflake that sinks at its own fixed rate while a sine and cosine sway and the shared gust push
 * it sideways. On the first tick where the next step, tested 0.02 below, would enter a fluid or a
 * solid shape, it stops moving and begins its 12-tick fade-out.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * A snowflake drifting down with the gust, swaying as it falls; it retires once it touches
 * something solid or wet.
 */
final class FlurryParticle extends LifeParticle {
    private final float fall;
    private final float sway;
    private final float phase;
    private boolean landed;

    FlurryParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, LifeSprites.FLAKE[0], AmbientLife.Kind.FLURRY, 20, 12);
        setSprite(LifeSprites.FLAKE[random.nextInt(LifeSprites.FLAKE.length)]);
        quadSize = 0.05f + random.nextFloat() * 0.03f;
        lifetime = 500 + random.nextInt(200);
        fall = 0.020f + random.nextFloat() * 0.020f;
        sway = 0.080f + random.nextFloat() * 0.060f;
        phase = random.nextFloat() * Mth.TWO_PI;
        rCol = 0.96f; gCol = 0.98f; bCol = 1.00f;
    }

    @Override
    protected void update() {
        // Once landed it no longer moves, and the base tick keeps fading it out.
        if (landed) return;
        float t = age * sway + phase;
        // Snowstorm adds up to three times the gust drift: at gust 1 and snowstorm 1 the drift is
        // 0.012 * 4 = 0.048 along the wind.
        double drift = 0.012 * AmbientLife.gust * (1.0 + 3.0 * AmbientLife.snowstorm);
        xd = drift * AmbientLife.WIND_X + Mth.sin(t) * 0.012;
        zd = drift * AmbientLife.WIND_Z + Mth.cos(t * 0.8f) * 0.012;
        yd = -fall;
        if (blocked(x + xd, y + yd - 0.02, z + zd)) {
            landed = true;
            retire();
            return;
        }
        moveBy(xd, yd, zd);
    }
}
