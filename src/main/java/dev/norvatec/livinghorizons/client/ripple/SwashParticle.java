package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * One flat quad that steps through the swash frames as a wave runs up the sand, then holds
 * a later frame while it fades out.
 */
public final class SwashParticle extends ModQuadParticle {
    private final TextureAtlasSprite[] frames;
    /** Number of run-up frames. */
    private final int reach;
    private final Quaternionf rotation;
    private final float baseAlpha;
    /** Ticks to spend invisible before starting, so a shore's waves stay out of phase. */
    private int delay;
    private int light = LightTexture.FULL_BRIGHT;

    /**
     * frames must hold at least four sprites, because frame 3 is held after the run-up. reach must
     * be between 1 and frames.length; reach 0 would index -1.
     */
    SwashParticle(ClientLevel level, double x, double y, double z, int dirX, int dirZ,
            TextureAtlasSprite[] frames, int reach, float strength, int life, int delay) {
        super(level, x, y, z, frames[0]);

        this.frames = frames;
        this.reach = reach;
        this.delay = delay;
        this.hasPhysics = false;
        this.gravity = 0f;
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;
        this.lifetime = life;
        this.quadSize = 0.5f;
        // Strength 0 gives 0.85; the 1.0 cap is reached at strength 0.75.
        this.baseAlpha = Math.min(1.0f, 0.85f + 0.2f * strength);

        // Lay the quad flat and yaw it to face along the wave direction.
        float yaw = (float) Mth.atan2(-dirX, -dirZ);
        this.rotation = new Quaternionf().rotationX((float) -Math.PI / 2f).rotateZ(yaw);

        setSize(1.0f, 0.1f);

        // Light is sampled half a block above the quad.
        BlockPos above = BlockPos.containing(x, y + 0.5, z);
        // Light is sampled once here and never refreshed.
        this.light = level.hasChunkAt(above)
                ? LightCoordsUtil.getLightCoords(level, above)
                : LightTexture.FULL_BRIGHT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        if (delay > 0) {
            delay--;
            return;
        }

        if (age++ >= lifetime) {
            remove();
            return;
        }

        float f = age / (float) lifetime;
        // Step through the run-up frames over the first 40% of the life, then hold frame 3.
        int frame;
        if (f < 0.4f) {
            // For example, reach 3 and f = 0.2 give frame 1. The min stops an f just under 0.4
            // from rounding up to reach.
            frame = Math.min(reach - 1, (int) (f / 0.4f * reach));
        } else {
            frame = 3;
        }
        setSprite(frames[frame]);
    }

    @Override
    protected void draw(ModQuadParticle.Sink out, Camera camera, float partialTick) {
        if (delay > 0) {
            return;
        }

        float f = (age + partialTick) / lifetime;
        // Fade out over the latter part of the life rather than vanishing at the end.
        float fadeOut = 1.0f - Mth.clamp((f - 0.45f) / 0.55f, 0.0f, 1.0f);
        // Fully opaque until 45% of the life, reaching zero at the end.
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
}
