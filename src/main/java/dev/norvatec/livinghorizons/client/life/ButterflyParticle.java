package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

/**
 * Daytime butterflies: they wander with a randomly drifting heading and bob around a home height, glide now and then,
 * and flee upward when the player comes close.
 */
final class ButterflyParticle extends LifeParticle {
    /** Squared distance within which the player scares the butterfly off. */
    private static final double FLEE_RANGE_SQ = 3.0 * 3.0;

    private final TextureAtlasSprite[] frames;
    private final int flapRate;     // ticks per wing-cycle step: 2 is a brisk flutter, 3 a slower drift
    private final float phase;
    private double homeY;
    private float heading;
    private float speed;
    private int glide;              // ticks left with wings spread

    ButterflyParticle(ClientLevel level, double x, double y, double z, int variant) {
        super(level, x, y, z, LifeSprites.BUTTERFLY[variant][0], AmbientLife.Kind.BUTTERFLY, 10, 20);
        this.frames = LifeSprites.BUTTERFLY[variant];
        this.homeY = y;
        this.quadSize = 0.14f + random.nextFloat() * 0.04f;
        this.lifetime = 400 + random.nextInt(400);
        this.flapRate = 2 + random.nextInt(2);
        this.phase = random.nextFloat() * Mth.TWO_PI;
        this.heading = random.nextFloat() * Mth.TWO_PI;
        this.speed = 0.05f;
    }

    @Override
    protected void update() {
        if (!AmbientLife.day || !AmbientLife.calm) {
            // Retiring does not return, so the rest of this tick still runs.
            retire();  // only out during calm days
        }
        boolean fleeing = false;
        if (AmbientLife.hasPlayer) {
            double dx = x - AmbientLife.playerX;
            // Measured from 1 block above the player's position.
            double dy = y - AmbientLife.playerY - 1.0;
            double dz = z - AmbientLife.playerZ;
            if (dx * dx + dy * dy + dz * dz < FLEE_RANGE_SQ) {
                fleeing = true;
                // Turn away from the player and raise the home height:
                float away = (float) Mth.atan2(dz, dx);
                // wrapDegrees takes the shorter way round. Each tick turns half of the remaining
                // angle.
                heading += Mth.wrapDegrees((away - heading) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * 0.5f;
                // Rises 0.05 per tick while fleeing, and never more than 2 blocks above the
                // current height.
                homeY = Math.min(homeY + 0.05, y + 2.0);
            }
        }
        if (!fleeing) {
            // Random wander:
            heading += (random.nextFloat() - 0.5f) * 0.6f;
        }
        // Wandering speed swings between 0.02 and 0.07. Fleeing speed is 0.16.
        float targetSpeed = fleeing ? 0.16f : 0.045f + 0.025f * Mth.sin(age * 0.05f + phase);
        speed += (targetSpeed - speed) * 0.2f;  // ease in and out rather than jump between ticks
        xd = Mth.cos(heading) * speed;
        zd = Mth.sin(heading) * speed;
        // Bob around the home height:
        yd = Mth.sin(age * 0.9f + phase) * 0.045 + (homeY - y) * 0.03;
        // Looks three ticks of horizontal motion ahead. Vertical motion is checked for one tick
        // only.
        if (blocked(x + xd * 3.0, y + yd, z + zd * 3.0)) {
            heading += Mth.PI;
            xd = -xd;
            zd = -zd;
            yd = 0.05;
            homeY += 0.3;  // and drift up away from the obstacle
        }
        moveBy(xd, yd, zd);
        if (glide > 0) {
            glide--;
            setSprite(frames[0]);  // wings spread while gliding
        } else {
            if (!fleeing && random.nextFloat() < 0.02f) {
                glide = 6 + random.nextInt(8);
            }
            // Alternates frames 0 and 1. With flapRate 2 it switches every 2 ticks.
            setSprite(frames[(age / flapRate) & 1]);  // flap cycle
        }
    }
}
