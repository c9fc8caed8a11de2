package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/**
 * A wave that runs in toward a shore, breaks, and recedes. A flat quad facing the shore;
 * at the break it swaps to the broken frame and may throw spray back seaward, once.
 */
public final class SurfParticle extends ModQuadParticle {
    /**
     * Static, so every surf particle counts against this one limit of 800.
     */
    private static final ParticleLimit LIMIT = new ParticleLimit(800);

    /** Fraction of the life spent running in; the rest recedes. */
    private static final float BREAK = 0.58f;

    /** How far the wave runs past the dry edge before breaking. */
    private static final float OVERSHOOT = 0.04f;
    /** How far the receding remnant pulls back. */
    private static final float BACKWASH = 0.2f;

    /** Sprite shown once the wave breaks. */
    private final TextureAtlasSprite broken;
    /** Sprite for the spray thrown at the break; null for none. */
    private final @Nullable TextureAtlasSprite spray;
    /** Water tint, passed on to the spray particles. */
    private final int tint;
    /** Scales how much spray the break leaves behind. */
    private final float strength;

    private final Quaternionf rotation;
    private final double faceX, faceZ;
    private final int dirX, dirZ;
    /** How far ahead of the shore the wave initially sits. */
    private final float reach;
    private final float baseAlpha;
    private final BlockPos.MutableBlockPos lightPos = new BlockPos.MutableBlockPos();
    /** Ticks to spend invisible before starting, so bursts stay out of phase. */
    private int delay;
    private int light = LightTexture.FULL_BRIGHT;

    SurfParticle(ClientLevel level, double x, double y, double z, int dirX, int dirZ,
            TextureAtlasSprite rolling, TextureAtlasSprite broken, @Nullable TextureAtlasSprite spray,
            int tint, float strength, int life, int delay) {
        super(level, x, y, z, rolling);

        this.broken = broken;
        this.spray = spray;
        this.tint = tint;
        this.strength = strength;
        this.faceX = x;
        this.faceZ = z;
        this.dirX = dirX;
        this.dirZ = dirZ;
        this.delay = delay;

        this.hasPhysics = false;
        this.gravity = 0f;
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;
        this.lifetime = life;
        this.quadSize = 0.5f;
        // Run-in start distance grows with strength: 0 gives 0.45 blocks, 1 gives 0.85.
        this.reach = 0.45f + 0.4f * strength;
        // Opacity is 0.6 at strength 0 and 0.9 at strength 1; the 0.95 cap only applies above
        // about 1.17.
        this.baseAlpha = Math.min(0.95f, 0.6f + 0.3f * strength);
        // Mostly white, lightly tinted by the water colour.
        this.rCol = 0.85f + 0.15f * ((tint >> 16) & 0xFF) / 255.0f;
        this.gCol = 0.85f + 0.15f * ((tint >> 8) & 0xFF) / 255.0f;
        this.bCol = 0.85f + 0.15f * (tint & 0xFF) / 255.0f;

        // Lay the quad flat and yaw it to face along the wave direction.
        float yaw = (float) Mth.atan2(-dirX, -dirZ);
        this.rotation = new Quaternionf().rotationX((float) -Math.PI / 2f).rotateZ(yaw);

        setSize(1.0f, 0.1f);
        // Set the start position and copy it into the previous position, so the first frame does
        // not interpolate from the spawn point on the shore line.
        placeAt(0.0f);
        this.xo = this.x;
        this.zo = this.z;
    }

    /**
     * Horizontal distance from the dry edge at age fraction {@code f}: the wave runs in from
     * {@code reach} to {@code -OVERSHOOT}, breaks, and the remnant pulls back to
     * {@code BACKWASH - OVERSHOOT}. Eased both ways.
     */
    private float edgeDistance(float f) {
        // Both halves meet at -OVERSHOOT when f equals BREAK. The run-in slows to zero speed there
        // and the backwash speeds up from it. At f = 1 the remnant sits 0.16 blocks out.
        if (f < BREAK) {
            float u = 1.0f - f / BREAK;
            return (reach + OVERSHOOT) * u * u - OVERSHOOT;
        }
        float u = (f - BREAK) / (1.0f - BREAK);
        return -OVERSHOOT + BACKWASH * u * u;
    }

    private void placeAt(float f) {
        double d = edgeDistance(f) + quadSize; // back the quad off the shore
        // A positive distance steps against dir, so dir points from the sea toward the shore.
        setPos(faceX - dirX * d, y, faceZ - dirZ * d);
    }

    @Override
    public void tick() {
        // The previous position is refreshed even while delayed, so nothing interpolates across
        // the wait.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        if (delay > 0) {
            delay--;
            return;
        }

        // Checked before age advances, so light is also sampled on the first visible tick, at age
        // 0.
        if (age % 10 == 0) {
            updateLight();
        }

        // The check uses the age before the increment, so the last placed tick has f equal to 1.
        if (age++ >= lifetime) {
            remove();
            return;
        }

        float f = age / (float) lifetime;
        placeAt(f);

        // Swap to the broken frame at the tick the age reaches the break.
        int breakAge = Mth.ceil(lifetime * BREAK);
        // Age rises by exactly one per tick, so this matches once. For example, lifetime 20 gives
        // breakAge ceil(11.6) = 12.
        if (age == breakAge) {
            setSprite(broken);

            if (spray != null) {
                throwSpray();
            }

            // Sometimes a few plain splash particles along the break line.
            if (random.nextFloat() < 0.18f) {
                double along = (random.nextDouble() - 0.5) * 1.0;
                for (int n = 1 + random.nextInt(2); n > 0; n--) {
                    // Lateral spread is added only on the axis dir does not use. When both
                    // components are set, every splash lands on one point.
                    double sx = faceX - dirX * 0.08 + (dirX == 0 ? along : 0);
                    double sz = faceZ - dirZ * 0.08 + (dirZ == 0 ? along : 0);
                    level.addParticle(ParticleTypes.SPLASH, sx, y + 0.05,
                            sz, -dirX * 0.04, 0.12, -dirZ * 0.04);
                    along += (random.nextDouble() - 0.5) * 0.3;
                }
            }
        }
    }

    /**
     * Throw a few spray drops seaward from the break line, more for stronger waves.
     */
    private void throwSpray() {
        // Strength 0 throws 2 drops; strength 1 throws 4 to 6.
        int count = 2 + (int) (strength * (2 + random.nextFloat() * 3));
        var particles = Minecraft.getInstance().particleEngine;
        for (int i = 0; i < count; i++) {
            double along = (random.nextDouble() - 0.5) * 1.0;
            double sx = faceX - dirX * 0.06 + (dirX == 0 ? along : 0);
            double sz = faceZ - dirZ * 0.06 + (dirZ == 0 ? along : 0);
            // Seaward (-dir) with a little lateral scatter, at modest speed.
            double out = 0.02 + 0.05 * random.nextDouble();
            // (dirZ, dirX) is perpendicular to the wave only for axis-aligned directions.
            double side = (random.nextDouble() - 0.5) * 0.04;
            // Rise speed is 0.098..0.196 at strength 0 and 0.14..0.28 at strength 1.
            double up = (0.14 + 0.14 * random.nextDouble()) * (0.7 + 0.3 * strength);
            particles.add(new SprayParticle(level, sx, y + 0.04, sz,
                    -dirX * out + dirZ * side, up, -dirZ * out + dirX * side, spray, tint));
        }
    }

    private void updateLight() {
        lightPos.set(x, y, z);
        // An unloaded chunk falls back to the fixed default light value.
        if (!level.hasChunkAt(lightPos)) {
            light = LightTexture.FULL_BRIGHT;
            return;
        }
        int here = LightCoordsUtil.getLightCoords(level, lightPos);
        lightPos.move(0, 1, 0);
        // Takes the brighter of the quad's block and the block above it.
        light = LightCoordsUtil.max(here, LightCoordsUtil.getLightCoords(level, lightPos));
    }

    @Override
    protected void draw(ModQuadParticle.Sink out, Camera camera, float partialTick) {
        if (delay > 0) {
            return;
        }

        float f = (age + partialTick) / lifetime;
        // Smoothstep fade-in over the first 20% of the life, then a linear fade-out from half-life
        // to the end; f = 0.75 halves the alpha.
        float fadeIn = Mth.clamp(f / 0.2f, 0.0f, 1.0f);
        float fadeOut = 1.0f - Mth.clamp((f - 0.5f) / 0.5f, 0.0f, 1.0f);
        alpha = baseAlpha * fadeIn * fadeIn * (3.0f - 2.0f * fadeIn) * fadeOut;

        // Nearly transparent quads are skipped entirely.
        if (alpha < 0.11f) {
            return;
        }

        drawQuad(out, camera, rotation, partialTick);
    }

    @Override
    protected int lightCoords(float partialTick) {
        return light;
    }

    @Override
    protected ModQuadParticle.RenderLayer layer() {
        return ModQuadParticle.RenderLayer.TRANSLUCENT;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
