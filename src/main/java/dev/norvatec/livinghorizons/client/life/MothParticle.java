/*
 * Moth that orbits the center of a light-emitting block. Each tick the target point on the orbit
 * takes a random walk in angle, radius and height, and the moth eases halfway toward it. It
 * retires in daytime or, checked every 16 ticks, when the block's light emission drops below the
 * shared threshold. The anchor method exposes the block's packed position.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * A moth circling a light source at night, wandering in radius and height around it.
 */
final class MothParticle extends LifeParticle {
    /**
     * Packed block position, reloaded into SCRATCH for each light check.
     */
    private final long anchor;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private final float spin;
    private float angle;
    private float radius;
    private float bob;

    MothParticle(ClientLevel level, BlockPos light, float startAngle) {
        super(level, light.getX() + 0.5 + Mth.cos(startAngle) * 1.0,
                light.getY() + 0.5, light.getZ() + 0.5 + Mth.sin(startAngle) * 1.0,
                LifeSprites.MOTH[0], AmbientLife.Kind.MOTH, 10, 20);
        anchor = light.asLong();
        centerX = light.getX() + 0.5;
        centerY = light.getY() + 0.5;
        centerZ = light.getZ() + 0.5;
        angle = startAngle;
        radius = 1.0f;
        // Base spin is 0.12–0.24 radians per tick, in a randomly chosen direction.
        spin = (0.12f + random.nextFloat() * 0.12f) * (random.nextBoolean() ? 1f : -1f);
        quadSize = 0.08f + random.nextFloat() * 0.03f;
        lifetime = 600 + random.nextInt(600);
    }

    long anchor() {
        return anchor;
    }

    @Override
    protected void update() {
        if (!AmbientLife.night) retire();
        // Every 16 ticks, retire once the anchor block no longer gives off bright light.
        if ((age & 0xF) == 0 && level.getBlockState(SCRATCH.set(anchor)).getLightEmission() < AmbientLife.MOTH_LIGHT) {
            retire();
        }
        angle += spin + (float) random.nextGaussian() * 0.08f;
        // Radius stays within 0.6–1.5 blocks, and bob stays within -0.6 to 0.8 around the center.
        radius = Mth.clamp(radius + (float) random.nextGaussian() * 0.05f, 0.6f, 1.5f);
        bob = Mth.clamp(bob + (float) random.nextGaussian() * 0.06f, -0.6f, 0.8f);
        double tx = centerX + Mth.cos(angle) * radius;
        double ty = centerY + bob;
        double tz = centerZ + Mth.sin(angle) * radius;
        // Ease halfway toward the target each tick instead of snapping to it.
        xd = (tx - x) * 0.5;
        yd = (ty - y) * 0.5;
        zd = (tz - z) * 0.5;
        moveBy(xd, yd, zd);
        // Alternates between the two wing frames every tick.
        setSprite(LifeSprites.MOTH[age & 1]);
    }

    @Override
    protected boolean mirrors() {
        return true;
    }
}
