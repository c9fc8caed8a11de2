/*
 * A soaring bird that circles a slowly drifting centre at a fixed radius and angular speed,
 * bobbing around its cruising height and swaying in roll. Each tick the target point is recomputed
 * from the angle and reached with moveBy, so the path is set directly rather than built up from
 * velocity. Flapping is an occasional countdown that steps through a four-frame wingbeat.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

final class VultureParticle extends LifeParticle {
    // Sprite order of one wingbeat.
    private static final int[] FLAP = {1, 0, 2, 0};

    private double centerX;
    private double centerZ;
    private final double centerY;
    private final float radius;
    private final float angularSpeed;
    private final float phase;
    private float angle;
    private int flapTicks;

    VultureParticle(ClientLevel level, double centerX, double centerY, double centerZ,
            float radius, float angle, float angularSpeed) {
        // The spawn point is the circle point at the starting angle, so the first update continues
        // the orbit without a jump.
        super(level, centerX + Mth.cos(angle) * radius, centerY, centerZ + Mth.sin(angle) * radius,
                LifeSprites.VULTURE[0], AmbientLife.Kind.VULTURE, 60, 60);
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        this.angle = angle;
        this.angularSpeed = angularSpeed;
        phase = random.nextFloat() * Mth.TWO_PI;
        quadSize = 0.9F + random.nextFloat() * 0.25F;
        lifetime = 1200 + random.nextInt(1200);
    }

    @Override
    protected void update() {
        // Leave when night falls or the weather turns.
        if (!AmbientLife.day || !AmbientLife.calm) {
            retire();
        }

        // The circle's centre drifts slowly.
        centerX += 0.00704F;
        centerZ += 0.00376F;
        angle += angularSpeed;

        double tx = centerX + Mth.cos(angle) * radius;
        // Slow rise and fall around the cruising height.
        double ty = centerY + Mth.sin(age * 0.012F + phase) * 1.2;
        double tz = centerZ + Mth.sin(angle) * radius;
        moveBy(tx - x, ty - y, tz - z);

        // Gentle sway in roll.
        roll = Mth.sin(angle * 2.0F + phase) * 0.10F;

        if (flapTicks > 0) {
            flapTicks--;
            // Each FLAP entry shows for 4 ticks as flapTicks counts down: 15 to 12 give index 3,
            // sprite 0, then 11 to 8 give index 2, sprite 2.
            setSprite(LifeSprites.VULTURE[FLAP[(flapTicks / 4) & 3]]);
        } else {
            // Soaring birds mostly hold their wings; flapping is rare.
            if (random.nextFloat() < 0.004F) {
                // Two or three full 16-tick wingbeats; at 0.004 per idle tick a flap starts on
                // average once every 250 ticks.
                flapTicks = 16 * (2 + random.nextInt(2));
            }
            setSprite(LifeSprites.VULTURE[0]);
        }
    }
}
