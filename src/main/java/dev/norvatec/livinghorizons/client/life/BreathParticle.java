package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * A puff of breath vapour: drifts forward, slows, rises, grows and fades.
 */
final class BreathParticle extends LifeParticle {
    /** Alpha of a fresh puff, thinning as it ages. */
    private static final float START_ALPHA = 0.4f;

    /**
     * Last tick's size, so getQuadSize can interpolate between ticks.
     */
    private float sizeO;

    BreathParticle(ClientLevel level, double x, double y, double z, double dirX, double dirZ) {
        super(level, x, y, z, LifeSprites.breath, AmbientLife.Kind.BREATH, 2, 4);
        double speed = 0.045;
        xd = dirX * speed;
        zd = dirZ * speed;
        yd = 0.008;
        sizeO = 0.05f;
        quadSize = 0.05f;
        lifetime = 18 + random.nextInt(8);
        baseAlpha = START_ALPHA;
        rCol = 0.95f;
        gCol = 0.97f;
        bCol = 1.0f;
    }

    @Override
    protected void update() {
        xd *= 0.88;  // horizontal drift slows down
        zd *= 0.88;
        // The rise picks up towards a steady rate:
        yd = yd * 0.95 + 0.002;
        moveBy(xd, yd, zd);
        sizeO = quadSize;
        // Grows 0.007 per tick from 0.05 and reaches the 0.17 cap after about 18 ticks.
        quadSize = Math.min(0.17f, quadSize + 0.007f);
        // Fades linearly, down to 45% of the start (0.18) at the end of the lifetime.
        baseAlpha = START_ALPHA * (1.0f - 0.55f * age / lifetime);
    }

    @Override
    public float getQuadSize(float a) {
        return Mth.lerp(a, sizeO, quadSize);
    }
}
