/*
 * Pollen that moves at a constant wind-aligned horizontal speed set at spawn and bobs on a sine
 * with a random phase. It fades out once the shared day or calm flag turns false.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Pollen drifting slowly on calm days, bobbing up and down as it goes.
 */
final class PollenParticle extends LifeParticle {
    private final float phase;

    PollenParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, LifeSprites.pollen, AmbientLife.Kind.POLLEN, 40, 40);
        phase = random.nextFloat() * Mth.TWO_PI;
        quadSize = 0.07f + random.nextFloat() * 0.02f;
        lifetime = 200 + random.nextInt(140);
        // Horizontal speed is 0.02–0.04 per tick, scaled by the wind axis components.
        double drift = (0.02 + random.nextFloat() * 0.02);
        xd = drift * AmbientLife.WIND_X;
        zd = drift * AmbientLife.WIND_Z;
    }

    @Override
    protected void update() {
        if (!AmbientLife.day || !AmbientLife.calm) retire();
        // Vertical speed swings by ±0.012 with a period of about 90 ticks (2π / 0.07).
        yd = Mth.sin(age * 0.07f + phase) * 0.012;
        moveBy(xd, yd, zd);
    }
}
