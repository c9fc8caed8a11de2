/*
 * Speck that sinks 0.004 per tick under a damped random drift nudged by the wind. It retires when
 * the sun goes or when its next step would hit a fluid or solid. Its sprite frame and visibility
 * both follow the phase (age + offset) % period, and it is drawn at full brightness.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

/**
 * A glittering speck in sunlight, sinking slowly with the wind and flashing briefly once per
 * period.
 */
final class SparkleParticle extends LifeParticle {
    private final int period;
    private final int onTicks;
    private final int offset;

    SparkleParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z, LifeSprites.GLINT[0], AmbientLife.Kind.SPARKLE, 10, 10);
        quadSize = 0.045f + random.nextFloat() * 0.02f;
        lifetime = 100 + random.nextInt(120);
        // Each sparkle blinks on its own period and offset, so they don't flash in step.
        period = 25 + random.nextInt(45);
        onTicks = 4 + random.nextInt(5);
        offset = random.nextInt(period);
        float cool = random.nextFloat() * 0.12f;
        rCol = 1f - cool;
        gCol = 1f - cool * 0.4f;
        bCol = 1f;
    }

    @Override
    protected void update() {
        if (!AmbientLife.sunny) retire();
        // Damping by 0.95 keeps the random walk bounded; the wind term alone settles at 0.0008 /
        // 0.05 = 0.016 times the wind component.
        xd = (xd + random.nextGaussian() * 0.001) * 0.95 + 0.0008 * AmbientLife.WIND_X;
        zd = (zd + random.nextGaussian() * 0.001) * 0.95 + 0.0008 * AmbientLife.WIND_Z;
        yd = -0.004;
        if (blocked(x + xd, y + yd, z + zd)) {
            retire();
            return;
        }
        moveBy(xd, yd, zd);
        int t = (age + offset) % period;
        int middle = onTicks / 2;
        // Uses frame 1 for phases within one of the flash's middle; with onTicks 6 the middle is
        // 3, so that means phases 2–4.
        setSprite(LifeSprites.GLINT[t >= middle - 1 && t <= middle + 1 ? 1 : 0]);
    }

    @Override
    protected float visibility(float partialTick) {
        // With onTicks 6, phases 0–5 give t from 0 to under 1, so alpha swells and fades; phases
        // of 6 and above give 0 for the rest of the period.
        float t = ((age + offset) % period + partialTick) / onTicks;
        return t >= 1f ? 0f : Mth.sin(t * Mth.PI); // flicker: swell, vanish, re-strike
    }

    @Override
    protected int computeLight() {
        return LightTexture.FULL_BRIGHT;
    }
}
