/*
 * A brief ambient streak that flies along a fixed horizontal direction at a speed scaled by the
 * current gust, bobbing slightly up and down, and retires as soon as its next step would be
 * blocked. The constructor picks a random sprite, speed, phase, lifetime of 10 to 19 ticks, size
 * and faint alpha.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

final class StreakParticle extends LifeParticle {
    private final double dirX;
    private final double dirZ;
    private final float speed;
    private final float phase;

    StreakParticle(ClientLevel level, double x, double y, double z, double dirX, double dirZ) {
        super(level, x, y, z, LifeSprites.STREAK[level.getRandom().nextInt(LifeSprites.STREAK.length)],
                AmbientLife.Kind.STREAK, 4, 5);
        this.dirX = dirX;
        this.dirZ = dirZ;
        speed = 0.45F + random.nextFloat() * 0.30F;
        phase = random.nextFloat() * Mth.TWO_PI;
        lifetime = 10 + random.nextInt(10);
        quadSize = 0.35F + random.nextFloat() * 0.20F;
        baseAlpha = 0.25F + random.nextFloat() * 0.15F;
        setColor(0.95F, 0.97F, 1.0F);
    }

    @Override
    protected void update() {
        if (!AmbientLife.day) {
            retire();
        }
        // Gust is floored at 0.7, so calm air never stalls a streak: speed 0.6 with gust 0.3 still
        // gives 0.42 per tick, and dirX and dirZ are scaled as given, not normalised.
        float pace = speed * Math.max(0.7F, AmbientLife.gust);
        this.xd = dirX * pace;
        this.zd = dirZ * pace;
        // Slight vertical wobble along the path.
        this.yd = Mth.sin(age * 0.35F + phase) * 0.02;

        // The destination is tested before moving, so a blocked streak retires where it is,
        // without moving or turning.
        if (blocked(x + xd, y + yd, z + zd)) {
            retire();
            return;
        }

        moveBy(xd, yd, zd);
        faceMotion(xd, yd, zd);
    }
}
