/*
 * Base for quad particles whose subclasses pick a render layer from RenderLayer and may replace
 * the drawing and lighting steps. Each frame extract loads the render state and mapped layer into
 * a shared sink, then draw builds the camera-facing rotation, adds interpolated roll and hands it
 * to drawQuad, which computes the camera-relative position and packed colour and adds one quad.
 * Sink then forwards that quad to the render state. The rotation and sink are static and
 * overwritten on every call, so neither may be kept past a draw.
 */
package dev.norvatec.livinghorizons.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Quad particle base with a per-particle render layer, chosen from a small
 * enum, and overridable quad emission and lighting.
 */
public abstract class ModQuadParticle extends SingleQuadParticle {
    private static final Quaternionf ROTATION = new Quaternionf();
    /**
     * Its state and layer are reassigned by extract before every draw.
     */
    private static final Sink SINK = new Sink();

    public enum RenderLayer {
        OPAQUE,
        TRANSLUCENT,
        FAINT,
        TERRAIN
    }

    protected ModQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
    }

    protected abstract RenderLayer layer();

    /**
     * Packed light for this particle; defaults to the vanilla light lookup.
     */
    protected int lightCoords(float partialTick) {
        return defaultLight();
    }

    /**
     * Emit the particle as one or more textured quads.
     */
    protected void draw(Sink sink, Camera camera, float partialTick) {
        // setRotation overwrites the shared quaternion, so nothing from the previous particle
        // carries over.
        getFacingCameraMode().setRotation(ROTATION, camera, partialTick);
        if (roll != 0.0F) {
            // Roll is interpolated between the last and current tick; a roll of exactly zero skips
            // the extra rotation.
            ROTATION.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        }
        drawQuad(sink, camera, ROTATION, partialTick);
    }

    protected void drawQuad(Sink sink, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.position();
        // Subtracting the camera position in double before narrowing to float keeps precision far
        // from the world origin.
        float x = (float) (Mth.lerp(partialTick, xo, this.x) - cam.x);
        float y = (float) (Mth.lerp(partialTick, yo, this.y) - cam.y);
        float z = (float) (Mth.lerp(partialTick, zo, this.z) - cam.z);
        drawQuad(sink, rotation, x, y, z, partialTick);
    }

    protected void drawQuad(Sink sink, Quaternionf rotation, float x, float y, float z, float partialTick) {
        // Only alpha is clamped before packing; alpha 0.5 with white gives round(127.5) = 128 in
        // the top byte, 0x80FFFFFF.
        int color = Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24
                | Math.round(rCol * 255.0F) << 16 | Math.round(gCol * 255.0F) << 8 | Math.round(bCol * 255.0F);
        sink.add(x, y, z, rotation.x, rotation.y, rotation.z, rotation.w, getQuadSize(partialTick),
                getU0(), getU1(), getV0(), getV1(), color, lightCoords(partialTick));
    }

    protected int defaultLight() {
        // getLightCoords is overridden to call lightCoords, so the default lookup must go through
        // super to avoid calling back into this class.
        return super.getLightCoords(0.0F);
    }

    @Override
    public final void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        SINK.state = state;
        SINK.layer = getLayer();
        draw(SINK, camera, partialTick);
    }

    @Override
    protected final Layer getLayer() {
        // Every RenderLayer constant maps to one layer; FAINT uses a layer from FaintParticles
        // instead of a vanilla one.
        return switch (layer()) {
            case OPAQUE -> Layer.OPAQUE;
            case TRANSLUCENT -> Layer.TRANSLUCENT;
            case FAINT -> FaintParticles.LAYER;
            case TERRAIN -> Layer.OPAQUE_TERRAIN;
        };
    }

    @Override
    protected final int getLightCoords(float partialTick) {
        return lightCoords(partialTick);
    }

    /**
     * Forwards quads to the render state. A rotation and its negation describe
     * the same transform, so the quaternion is passed on with a non-negative w.
     */
    public static final class Sink {
        private QuadParticleRenderState state;
        private SingleQuadParticle.Layer layer;

        public void add(float x, float y, float z, float qx, float qy, float qz, float qw, float size,
                        float u0, float u1, float v0, float v1, int color, int light) {
            // Negating all four components keeps the same rotation, so q = (0, 0, 0.6, -0.8) is
            // passed as (0, 0, -0.6, 0.8).
            if (qw < 0.0F) {
                qx = -qx;
                qy = -qy;
                qz = -qz;
                qw = -qw;
            }
            state.add(layer, x, y, z, qx, qy, qz, qw, size, u0, u1, v0, v1, color, light);
        }
    }
}
