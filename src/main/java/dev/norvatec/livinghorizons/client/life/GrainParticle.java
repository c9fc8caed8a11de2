package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * A small grain of dust, sand or snow: either kicked up and falling under its own motion, or
 * orbiting and climbing inside a dust devil, which then sets its position each tick.
 */
final class GrainParticle extends LifeParticle {
    private final @Nullable DustDevilParticle devil;
    private final float spin;
    private final float rise;
    private final float top;

    private float angle;
    private float height;

    private GrainParticle(ClientLevel level, double x, double y, double z,
                          AmbientLife.Kind kind, @Nullable DustDevilParticle devil) {
        // Free grains fade in over 1 tick and out over 4; grains in a devil take 4 and 8.
        super(level, x, y, z, LifeSprites.GRAIN[0], kind, devil == null ? 1 : 4, devil == null ? 4 : 8);
        this.devil = devil;
        setSprite(LifeSprites.GRAIN[random.nextFloat() < 0.6f ? 0 : 1]);
        quadSize = 0.030f + random.nextFloat() * 0.015f;
        spin = 0.22f + random.nextFloat() * 0.18f;
        rise = 0.035f + random.nextFloat() * 0.045f;
        // Each grain has its own ceiling within the devil's height.
        top = devil == null ? 0f : devil.height() * (0.60f + random.nextFloat() * 0.40f);
    }

    /**
     * A kicked grain starts with the given velocity, then falls under its own gravity for 8 to 15
     * ticks.
     */
    static GrainParticle kick(ClientLevel level, double x, double y, double z,
                              double vx, double vy, double vz, float r, float g, float b) {
        GrainParticle grain = new GrainParticle(level, x, y, z, AmbientLife.Kind.KICK, null);
        grain.xd = vx;
        grain.yd = vy;
        grain.zd = vz;
        grain.lifetime = 8 + grain.random.nextInt(8);
        grain.setColor(r, g, b);
        return grain;
    }

    /**
     * Spawns on the devil's axis, then is placed straight onto its orbit below.
     */
    static GrainParticle swirl(ClientLevel level, DustDevilParticle devil, float r, float g, float b) {
        GrainParticle grain = new GrainParticle(level, devil.posX(), devil.posY(), devil.posZ(),
                AmbientLife.Kind.SWIRL, devil);
        grain.angle = grain.random.nextFloat() * Mth.TWO_PI;
        grain.height = grain.random.nextFloat() * 0.30f; // starts partway up the wall, not at the floor
        grain.lifetime = 40 + grain.random.nextInt(40);
        grain.setColor(r, g, b);
        grain.update(); // place it on the orbit right away
        // Copies the orbit point into the previous position, so the first frame is not drawn
        // sliding out from the devil's centre.
        grain.xo = grain.x; grain.yo = grain.y; grain.zo = grain.z;
        return grain;
    }

    @Override
    protected void update() {
        DustDevilParticle d = devil;
        if (d != null) {
            angle += spin;
            height += rise;
            // Past its ceiling the grain keeps orbiting and climbing while it fades out.
            if (height > top) retire();
            // The orbit widens with height; the sin term makes the radius wobble.
            float radius = 0.20f + height * 0.32f + Mth.sin(angle * 0.5f) * 0.05f;
            // With height 1 the radius is 0.52, give or take 0.05.
            x = d.posX() + Mth.cos(angle) * radius;
            y = d.posY() + height;
            z = d.posZ() + Mth.sin(angle) * radius;
            return;
        }
        // Base gravity is zero, so the grain applies its own 0.03 per tick, and sideways speed
        // loses 10% each tick.
        yd -= 0.03;
        xd *= 0.9;
        zd *= 0.9;
        if (blocked(x + xd, y + yd, z + zd)) {
            // Velocity is cleared so the grain rests where it hit while it fades.
            zd = xd = yd = 0;
            retire();
            return;
        }
        moveBy(xd, yd, zd);
    }
}
