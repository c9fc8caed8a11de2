package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Birds: either members of a flock flying along a set course, or single birds taking off and climbing away.
 */
final class BirdParticle extends LifeParticle {
    /**
     * Ping-pong wing cycle of four steps, indexed with & 3.
     */
    private static final int[] CYCLE = {0, 1, 2, 1};
    private static final double MAX_TAKE_OFF_SPEED = 0.45;

    private final boolean flock;
    private final float phase;

    /** Ticks per wing-cycle step: 1 is a full cycle per 4 ticks, 3 a 12-tick beat. */
    private final int flapRate;

    /** Ticks left to glide with the wings held on the level frame. */
    private int glide;

    private BirdParticle(ClientLevel level, double x, double y, double z, boolean flock, int fadeIn, int fadeOut) {
        super(level, x, y, z, LifeSprites.BIRD[0], AmbientLife.Kind.BIRD, fadeIn, fadeOut);
        this.flock = flock;
        this.phase = random.nextFloat() * Mth.TWO_PI;
        // Flock birds hold each frame 3 ticks. Single birds change frame every tick.
        this.flapRate = flock ? 3 : 1;
        this.age = random.nextInt(4);  // desynchronise wing cycles
    }

    /** A flock bird flying with the given horizontal velocity. */
    static BirdParticle flock(ClientLevel level, double x, double y, double z,
                              double vx, double vz, int lifetime, float size) {
        BirdParticle bird = new BirdParticle(level, x, y, z, true, 40, 40);
        bird.xd = vx;
        bird.zd = vz;
        bird.lifetime = lifetime;
        bird.quadSize = size;
        return bird;
    }

    /** A single bird taking off in the given direction: it speeds up while its climb slows. */
    static BirdParticle takeOff(ClientLevel level, double x, double y, double z, double dirX, double dirZ) {
        BirdParticle bird = new BirdParticle(level, x, y, z, false, 3, 15);
        double speed = 0.12 + bird.random.nextFloat() * 0.06;
        bird.xd = dirX * speed;
        bird.zd = dirZ * speed;
        bird.yd = 0.14 + bird.random.nextFloat() * 0.06;
        bird.lifetime = 70 + bird.random.nextInt(40);
        bird.quadSize = 0.22f + bird.random.nextFloat() * 0.06f;
        return bird;
    }

    @Override
    protected void update() {
        int frame;
        if (flock) {
            // Gentle vertical bob; occasional glides hold the wings on the level frame.
            yd = Mth.sin(age * 0.08f + phase) * 0.025;
            if (glide > 0) {
                glide--;
                frame = 1;
            } else {
                if (random.nextFloat() < 0.01f) {
                    // About 1% chance per tick to start a 20 to 44 tick glide.
                    glide = 20 + random.nextInt(25);
                }
                frame = CYCLE[(age / flapRate) & 3];
            }
        } else {
            double horizontal = Math.sqrt(xd * xd + zd * zd);
            // Speeds up 5% per tick until 0.45. Starting from 0.12, that takes about 28 ticks.
            if (horizontal < MAX_TAKE_OFF_SPEED) {
                xd *= 1.05;
                zd *= 1.05;
            }
            // The climb slows 3% per tick but never drops below 0.04, so the bird keeps rising.
            yd = Math.max(0.04, yd * 0.97);
            frame = CYCLE[age & 3];
        }
        moveBy(xd, yd, zd);
        setSprite(LifeSprites.BIRD[frame]);
    }
}
