package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/** A flat ripple ring on the water, stepping through its frames as it expands. */
public final class RippleParticle extends ModQuadParticle {

    /** Cap for the whole swarm, so heavy rain can't flood the particle engine. */
    private static final ParticleLimit LIMIT = new ParticleLimit(1500);

    private final TextureAtlasSprite[] frames;
    private final Quaternionf rotation;
    private final int reach;
    private int delay;

    /**
     * frames must be non-empty; frames[0] is the initial sprite.
     */
    RippleParticle(final ClientLevel world, final double x, final double y, final double z,
                   final TextureAtlasSprite[] frames, final float scale,
                   final int lifetime, final int delay, final float alpha) {
        super(world, Math.round(x * 16.0) / 16.0, y, Math.round(z * 16.0) / 16.0, frames[0]);
        this.frames = frames;
        this.delay = delay;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.zd = 0.0;
        this.yd = 0.0;
        this.xd = 0.0;
        this.lifetime = lifetime;
        this.quadSize = 1.0F;
        // Final ring radius in pixels, limited to the frames available.
        this.reach = Mth.clamp(Math.round(scale * 16.0F), 2, frames.length + 1);
        this.alpha = alpha;
        this.bCol = this.gCol = this.rCol = 1.0F;
        this.rotation = new Quaternionf().rotationX(-Mth.HALF_PI).rotateZ(Mth.HALF_PI * this.random.nextInt(4));
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // While delayed, age does not advance and draw() shows nothing.
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // How far out the ring has reached: it expands fast and then eases off.
        float p = Math.min(1.0F, (float) this.age / this.lifetime);
        // Ease-out: at half life the ring has covered 75% of its growth.
        float expand = 1.0F - (1.0F - p) * (1.0F - p);
        float radius = 2.0F + (this.reach - 2) * expand;
        // Example: reach 6 at half life gives radius 5, so stage 3.
        int stage = Mth.clamp(Math.round(radius) - 2, 0, this.frames.length - 1);
        this.setSprite(this.frames[stage]);
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTick) {
        if (this.delay > 0) {
            return;
        }
        // Fade out over the last 45% of life; the stored alpha is restored afterwards.
        float p = (this.age + partialTick) / this.lifetime;
        float fade = 1.0F - Mth.clamp((p - 0.55F) / 0.45F, 0.0F, 1.0F);
        float base = this.alpha;
        // Fade is applied to the stored alpha only for this draw. Restoring it below keeps it from
        // compounding across frames.
        this.alpha = Math.max(0.0F, base * fade);
        if (this.alpha >= 0.11F) {
            this.drawQuad(sink, camera, this.rotation, partialTick);
        }
        this.alpha = base;
    }

    @Override
    protected int lightCoords(final float partialTick) {
        BlockPos feet = BlockPos.containing(this.x, this.y, this.z);
        if (!this.level.hasChunkAt(feet)) {
            // Unloaded cell: fall back to a fixed packed light value instead of reading the
            // missing chunk.
            return LightTexture.FULL_BRIGHT;
        }
        // Light from whichever of the ripple's cell and the one above is brighter.
        return LightCoordsUtil.max(LightCoordsUtil.getLightCoords(this.level, feet),
                LightCoordsUtil.getLightCoords(this.level, feet.above()));
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.TRANSLUCENT;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
