package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * Foam lying flat on the water surface. It stays at full opacity for the first half of its life
 * and fades out over the rest. Drawn with a horizontal tilt rather than camera billboarding, so
 * it reads as resting on the water.
 */
public final class FallFoamParticle extends ModQuadParticle {

    private static final ParticleLimit LIMIT = new ParticleLimit(400);

    private final Quaternionf rotation;
    private final float baseAlpha;
    private final int light;

    FallFoamParticle(ClientLevel level, double x, double surfaceY, double z,
                     TextureAtlasSprite sprite, int tint) {
        // Sit just above the water, snapped to the pixel grid.
        super(level, Math.round(x * 16.0) / 16.0, surfaceY + 0.012,
                Math.round(z * 16.0) / 16.0, sprite);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.zd = 0.0;
        this.yd = 0.0;
        this.xd = 0.0;
        // 12 to 21 ticks, since nextInt(10) yields 0 to 9.
        this.lifetime = 12 + this.random.nextInt(10);
        this.quadSize = 0.5F;
        this.baseAlpha = 0.85F;

        // Foam is mostly white; just a faint whiff of the local water colour, not half of it.
        this.rCol = 0.92F + 0.08F * ((tint >> 16) & 0xFF) / 255.0F;
        // Each channel maps 0 to 0.92 and 255 to 1.0, so foam never drops below 92% white whatever
        // the water colour.
        this.gCol = 0.92F + 0.08F * ((tint >> 8) & 0xFF) / 255.0F;
        this.bCol = 0.92F + 0.08F * (tint & 0xFF) / 255.0F;

        // The X turn lays the quad flat, facing up. A random quarter turn about Z keeps
        // neighbouring foam from sharing one texture orientation.
        this.rotation = new Quaternionf().rotationX(-Mth.HALF_PI).rotateZ(Mth.HALF_PI * this.random.nextInt(4));
        this.light = defaultLight();
    }

    @Override
    public void tick() {
        // Never moves, so previous equals current position and interpolation stays still.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
        }
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTick) {
        float life = (this.age + partialTick) / this.lifetime;
        // Full foam for the first half of life, then a quick fade to nothing.
        this.alpha = this.baseAlpha * (1.0F - Mth.clamp((life - 0.5F) / 0.5F, 0.0F, 1.0F));
        // With base 0.85, alpha falls below this once life passes about 0.935, so the last sliver
        // of the fade is skipped.
        if (this.alpha >= 0.11F) {
            this.drawQuad(sink, camera, this.rotation, partialTick);
        }
    }

    @Override
    protected int lightCoords(float partialTick) {
        // Light captured once at spawn.
        return this.light;
    }

    @Override
    protected RenderLayer layer() {
        // Fades out, so it needs the translucent layer.
        return RenderLayer.TRANSLUCENT;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
