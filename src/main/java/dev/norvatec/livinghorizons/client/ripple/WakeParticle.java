package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * A flat wake mark on the water surface. It drifts with the given velocity, slowing each
 * tick, and vanishes once it is no longer on water open to the air.
 */
public final class WakeParticle extends ModQuadParticle {
    /**
     * Static, so every wake particle counts against this one limit of 600.
     */
    private static final ParticleLimit LIMIT = new ParticleLimit(600);

    private final Quaternionf rotation;
    private final float baseAlpha;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private int light = LightTexture.FULL_BRIGHT;

    WakeParticle(ClientLevel level, double x, double surfaceY, double z, float armX, float armZ,
            double vx, double vz, TextureAtlasSprite sprite, int tint, float strength, int life) {
        // Raised 0.01 so the quad lies above the water surface rather than in it.
        super(level, x, surfaceY + 0.01, z, sprite);

        this.hasPhysics = false;
        this.gravity = 0f;
        // Initial drift, slowed each tick.
        this.xd = vx;
        this.yd = 0;
        this.zd = vz;
        this.lifetime = life;
        this.quadSize = 0.5f;
        this.baseAlpha = Math.min(0.9f, 0.55f + 0.35f * strength);
        // Channels map 0..255 onto 0.92..1.0, a fainter tint than the surf uses.
        this.rCol = 0.92f + 0.08f * ((tint >> 16) & 0xFF) / 255.0f;
        this.gCol = 0.92f + 0.08f * ((tint >> 8) & 0xFF) / 255.0f;
        this.bCol = 0.92f + 0.08f * (tint & 0xFF) / 255.0f;

        // Lay the quad flat and yaw it onto the wake arm.
        float yaw = (float) Mth.atan2(-armZ, armX);
        this.rotation = new Quaternionf().rotationX((float) -Math.PI / 2f).rotateZ(yaw);

        setSize(0.6f, 0.1f);
        updateLight();
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        if (age++ >= lifetime) {
            remove();
            return;
        }

        setPos(x + xd, y, z + zd);
        // A wake loses its force quickly.
        xd *= 0.95;
        zd *= 0.95;

        // Vanish once it is no longer on water with air above.
        pos.set(x, y - 0.05, z);
        // The sample sits 0.05 below the quad, which is 0.01 above the surface, so it lands in the
        // water block; move then checks the block above. This runs after moving, so a wake that
        // drifts onto land or under a block is removed that same tick.
        if (!level.getFluidState(pos).is(FluidTags.WATER)
                || !level.getBlockState(pos.move(0, 1, 0)).isAir()) {
            remove();
            return;
        }

        if (age % 10 == 0) {
            updateLight();
        }
    }

    private void updateLight() {
        // Same half-block-up sample as at construction; an unloaded chunk gets the fixed default.
        pos.set(x, y + 0.5, z);
        light = level.hasChunkAt(pos)
                ? LightCoordsUtil.getLightCoords(level, pos)
                : LightTexture.FULL_BRIGHT;
    }

    @Override
    protected void draw(ModQuadParticle.Sink out, Camera camera, float partialTick) {
        float f = (age + partialTick) / lifetime;
        // Hold briefly, then fade out over the rest of the life.
        float fadeOut = 1.0f - Mth.clamp((f - 0.3f) / 0.7f, 0.0f, 1.0f);
        // Fully opaque for the first 30% of the life; f = 0.65 gives half.
        alpha = baseAlpha * fadeOut;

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
