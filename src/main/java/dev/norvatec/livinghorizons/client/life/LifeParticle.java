package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3fc;

/**
 * Base for the ambient life particles: fade in and out, cached light, camera-facing quads with
 * optional roll and horizontal mirroring.
 */
abstract class LifeParticle extends ModQuadParticle {
    /**
     * A shared scratch rotation; every draw resets it through setRotation before using it.
     */
    private static final Quaternionf ROTATION = new Quaternionf();
    /** Reused position for block lookups. */
    static final BlockPos.MutableBlockPos SCRATCH = new BlockPos.MutableBlockPos();

    /**
     * The kind picks both the render layer and the particle limit.
     */
    final AmbientLife.Kind kind;
    /** Ticks missed since the last tick; reset on every {@link #tick}. */
    int missedTicks;

    /**
     * The alpha the particle stands at once its lifecycle fade is taken out. Subclasses set
     * this in the constructor or per tick.
     */
    protected float baseAlpha = 1.0f;

    private final float fadeInStep;
    private final float fadeOutStep;
    private float fade;
    private float fadeO;
    private boolean leaving;

    /** Hysteresis for {@link #mirrors()}: keeps the last facing while sideways motion is tiny. */
    private boolean flip;
    private int light;

    /**
     * Built-in physics, gravity and friction are turned off, so a particle moves only through
     * moveBy in update.
     */
    LifeParticle(ClientLevel level, double x, double y, double z,
                 TextureAtlasSprite sprite, AmbientLife.Kind kind, int fadeInTicks, int fadeOutTicks) {
        super(level, x, y, z, sprite);
        this.kind = kind;
        hasPhysics = false;
        gravity = 0;
        friction = 1f;
        xd = yd = zd = 0;
        // Tick counts below 1 are raised to 1; a fadeOutTicks of 20 gives a step of 0.05, which is
        // 20 ticks from full.
        fadeInStep = 1f / Math.max(1, fadeInTicks);
        fadeOutStep = 1f / Math.max(1, fadeOutTicks);
        // Light is cached here and refreshed after every tick; lightCoords only returns the cached
        // value.
        light = computeLight();
    }

    /** Fade out over the final ticks, then the particle is gone. */
    void retire() {
        // Calling this again has no further effect, so subclasses may call it every tick.
        leaving = true;
    }

    @Override
    public final void tick() {
        // Previous position, roll and fade are saved before update, so drawing can interpolate
        // between ticks.
        xo = x;
        yo = y;
        zo = z;
        oRoll = roll;
        missedTicks = 0;
        fadeO = fade;
        // Reaching the lifetime starts the fade-out rather than removing the particle, so it
        // lingers for up to the fade-out ticks.
        if (age++ >= lifetime) leaving = true;

        if (leaving) {
            // The fade-out starts from the current fade, so a particle retired during its fade-in
            // is removed sooner.
            fade -= fadeOutStep;
            if (fade <= 0f) {
                remove();
                return;
            }
        } else if (fade < 1f) {
            fade = Math.min(1f, fade + fadeInStep);
        }

        // Update still runs during the fade-out, so a subclass keeps moving unless it stops
        // itself.
        update();
        if (!removed) light = computeLight();
    }

    protected abstract void update();

    /** Extra alpha factor a subclass can vary per frame. */
    protected float visibility(float pt) {
        return 1f;
    }

    /** Whether the texture is flipped horizontally to follow sideways motion across the view. */
    protected boolean mirrors() {
        return false;
    }

    protected int computeLight() {
        return defaultLight();
    }

    protected void moveBy(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    /** Rolls the quad so its +X points along the given motion as seen from the camera. */
    protected void faceMotion(double dx, double dy, double dz) {
        Camera cam = Minecraft.getInstance().gameRenderer.mainCamera();
        Vector3fc left = cam.leftVector();
        Vector3fc up = cam.upVector();
        // Motion projected onto the screen's right and up axes.
        double sx = -(dx * left.x() + dy * left.y() + dz * left.z());
        double sy = dx * up.x() + dy * up.y() + dz * up.z();
        // Leave the roll alone when the motion is too small to give a direction.
        if (sx * sx + sy * sy > 1e-8) {
            // Setting oRoll as well makes the roll snap to the new angle instead of sweeping to it
            // between ticks.
            oRoll = roll = (float) Mth.atan2(sy, sx);
        }
    }

    /**
     * Whether a point is inside a fluid or inside the block's shape. Snow layers are tested
     * against their outline shape, other blocks against their collision shape.
     */
    protected boolean blocked(double px, double py, double pz) {
        // The shared position is overwritten by every lookup, so `at` holds only until the next
        // set.
        BlockPos at = SCRATCH.set(px, py, pz);
        BlockState state = level.getBlockState(at);
        if (!state.getFluidState().isEmpty()) return true;
        // Snow layers use their outline shape, so landing follows the visible layer height.
        VoxelShape shape = state.is(Blocks.SNOW)
                ? state.getShape(level, at)
                : state.getCollisionShape(level, at);
        double local = py - at.getY();
        // Only the vertical extent is tested and the top is exclusive; an empty shape never
        // blocks.
        return !shape.isEmpty() && local >= shape.min(Direction.Axis.Y)
                && local < shape.max(Direction.Axis.Y);
    }

    /** When true, the lifecycle fade is left out of the drawn alpha. */
    protected boolean fadesBySize() {
        return false;
    }

    protected float fadeAmount(float pt) {
        return Mth.lerp(pt, fadeO, fade);
    }

    @Override
    protected void draw(Sink sink, Camera camera, float pt) {
        float f = fadesBySize() ? 1f : Mth.lerp(pt, fadeO, fade);
        float vis = baseAlpha * f * visibility(pt);
        // Skip nearly invisible quads.
        if (vis < 0.11f) return;
        if (mirrors()) {
            Vector3fc left = camera.leftVector();
            // Only horizontal motion along the camera's left axis counts; inside the ±1e-4 dead
            // band the last facing is kept.
            double dot = (x - xo) * left.x() + (z - zo) * left.z();
            if (dot > 1e-4) flip = true;
            else if (dot < -1e-4) flip = false;
        }
        // The computed alpha is swapped in only for drawQuad and then restored, so it is not
        // compounded from frame to frame.
        float savedAlpha = alpha;
        alpha = Math.min(1f, vis);
        getFacingCameraMode().setRotation(ROTATION, camera, pt);
        float r = Mth.lerp(pt, oRoll, roll);
        // When mirrored, the roll is reversed, so the flipped sprite still points along its
        // motion.
        if (r != 0f) ROTATION.rotateZ(flip ? -r : r);
        drawQuad(sink, camera, ROTATION, pt);
        alpha = savedAlpha;
    }

    @Override
    protected float getU0() {
        // Swapping U0 and U1 mirrors the texture horizontally.
        return flip ? sprite.getU1() : sprite.getU0();
    }

    @Override
    protected float getU1() {
        return flip ? sprite.getU0() : sprite.getU1();
    }

    @Override
    protected final int lightCoords(float pt) {
        return light;
    }

    /** Which batch this family draws in: the listed kinds use the faint layer. */
    @Override
    protected RenderLayer layer() {
        return switch (kind) {
            case BREATH, SAND, DUST_DEVIL, SWIRL, KICK, FLURRY, SPINDRIFT, SMOKE, STEAM, STREAK -> RenderLayer.FAINT;
            default -> RenderLayer.TRANSLUCENT;
        };
    }

    @Override
    public final Optional<ParticleLimit> getParticleLimit() {
        return kind.limit;
    }

    double posX() { return x; }
    double posY() { return y; }
    double posZ() { return z; }
}
