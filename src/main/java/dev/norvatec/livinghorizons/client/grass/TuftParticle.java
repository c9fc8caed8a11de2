/*
 * A tuft particle pinned just above one ground block, drawn as two crossed double-sided quads that
 * tilt from wind, gusts, push bend and a fixed per-tuft lean. Per-tuft traits are drawn once from
 * the column seed in the constructor. Each tick it turns pushes gathered from GrassTufts into a
 * smoothed bend, eases its scale toward the edge fade and clears missedTicks; drawing interpolates
 * these between ticks. GrassTufts owns creation and removal.
 */
package dev.norvatec.livinghorizons.client.grass;

import dev.norvatec.livinghorizons.client.Gusts;
import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class TuftParticle extends ModQuadParticle {
    static final ParticleLimit LIMIT = new ParticleLimit(GrassTufts.MAX_TUFTS);

    private static final float SIZE = 0.45f;
    /**
     * The particle sits LIFT above the ground, and draw subtracts it again so the quads pivot at
     * the ground point.
     */
    static final float LIFT = 0.25f;

    private final float yawRoll;
    private final float leanRoll;
    private final float leanDir;
    private final float sizeRoll;
    private final float phase;
    private final float stiffness;

    private float bendX;
    private float bendZ;
    private float bendXO;
    private float bendZO;
    private float scale = 1.0f;
    private float scaleO = 1.0f;
    private float pushX;
    private float pushZ;
    private int lightCoords;
    int missedTicks;

    /**
     * Scratch objects shared by every tuft's draw to avoid allocation; their contents only matter
     * within one draw call.
     */
    private static final Quaternionf TILT = new Quaternionf();
    private static final Quaternionf FACE = new Quaternionf();
    private static final Vector3f CENTER = new Vector3f();

    private final int groundY;
    final boolean flower;

    TuftParticle(ClientLevel level, double x, int groundY, double z, TextureAtlasSprite sprite, int tint, long seed, boolean flower) {
        super(level, x, groundY + LIFT, z, sprite);
        this.groundY = groundY;
        this.flower = flower;
        hasPhysics = false;
        gravity = 0.0f;
        zd = 0.0;
        yd = 0.0;
        xd = 0.0;
        // An unbounded lifetime means only remove calls from GrassTufts end a tuft.
        lifetime = Integer.MAX_VALUE;
        quadSize = SIZE;

        // Second mixed hash so the per-tuft rolls are not correlated with the raw seed bits
        long more = (seed ^ (seed >>> 31)) * 0x9E3779B97F4A7C15L;
        // Ranges: yaw, size and lean rolls lie in 0..1, lean direction and phase in 0..2π, and
        // stiffness in 0.8..1.2 (4 bits, 15 gives 1.2).
        yawRoll = ((seed >>> 16) & 0xffL) / 255.0f;
        sizeRoll = ((more >>> 8) & 0x3ffL) / 1023.0f;
        leanRoll = ((more >>> 20) & 0xffL) / 255.0f;
        leanDir = ((more >>> 28) & 0xffL) / 255.0f * Mth.TWO_PI;
        phase = ((seed >>> 24) & 0x3ffL) / 1023.0f * Mth.TWO_PI;
        stiffness = 0.8f + ((seed >>> 34) & 0xfL) / 15.0f * 0.4f;

        // Channels are darkened to 92%, so a white flower tint gives 0.92 each.
        rCol = ((tint >> 16) & 0xff) / 255.0f * 0.92f;
        gCol = ((tint >> 8) & 0xff) / 255.0f * 0.92f;
        bCol = (tint & 0xff) / 255.0f * 0.92f;
        lightCoords = defaultLight();
    }

    /**
     * Pushes from several entities add up until the next tick consumes them.
     */
    void push(float dirX, float dirZ, float amount) {
        pushX += dirX * amount;
        pushZ += dirZ * amount;
    }

    @Override
    public void tick() {
        bendXO = bendX;
        bendZO = bendZ;
        scaleO = scale;
        missedTicks = 0;

        float targetX = pushX;
        float targetZ = pushZ;
        pushX = 0.0f;
        pushZ = 0.0f;
        float len = Mth.sqrt(targetX * targetX + targetZ * targetZ);
        // The summed push is capped at length 1, e.g. two full pushes along +x give (1, 0).
        if (len > 1.0f) {
            targetX /= len;
            targetZ /= len;
        }

        // Bend quickly while pushed, spring back slowly otherwise
        float k = len > 0.01f ? 0.55f : 0.18f;
        bendX += (targetX - bendX) * k;
        bendZ += (targetZ - bendZ) * k;

        // Scale moves 30% of the way toward the edge fade each tick.
        float targetScale = GrassTufts.edgeScale(x, z);
        scale += (targetScale - scale) * 0.3f;
        lightCoords = defaultLight();
    }

    @Override
    protected void draw(Sink builder, Camera camera, float partialTick) {
        float scale = Mth.lerp(partialTick, scaleO, this.scale);
        if (scale < 0.05f) return;

        float rotation = GrassTufts.rotation();
        // With sizeRoll 1 and variation 0.5 the factor is 1.2, giving 0.54 at full scale.
        float size = quadSize * scale * (1.0f + (sizeRoll * 2.0f - 1.0f) * 0.4f * GrassTufts.sizeVariation());
        // The yaw starts at 45° and spreads up to ±45° times the rotation setting.
        float yaw = (float) (Math.PI / 4) + (yawRoll - 0.5f) * (float) (Math.PI / 2) * rotation;
        float lean = leanRoll * 0.22f * rotation;

        float time = GrassTufts.animationTime(partialTick) * 0.05f;
        float gust = 0.6f + 0.4f * Mth.sin(time * 0.37f + (float) x * 0.05f + (float) z * 0.04f);
        float wind = (Mth.sin(time * 2.1f + phase) * 0.65f + Mth.sin(time * 4.7f + phase * 1.7f) * 0.35f)
                * gust * GrassTufts.windStrength(partialTick) / stiffness;
        float band = LivingHorizonsConfig.get().windGusts ? Gusts.band(x, z, time) : 0.0f;
        // Gust bands add to the sway, scaled down by stiffness like the base wind.
        wind += (1.1f + wind * 2.0f) * band * 0.3f / stiffness;

        float bendX = Mth.lerp(partialTick, bendXO, this.bendX);
        float bendZ = Mth.lerp(partialTick, bendZO, this.bendZ);
        float tiltX = wind * 0.85f + bendX * 1.1f + Mth.cos(leanDir) * lean;
        float tiltZ = wind * 0.45f + bendZ * 1.1f + Mth.sin(leanDir) * lean;
        Quaternionf tilt = TILT.identity().rotateZ(-tiltX).rotateX(tiltZ);

        // Quads pivot around the ground point, so the center is offset along the tilted up axis
        Vec3 cam = camera.position();
        float bx = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float by = (float) (Mth.lerp(partialTick, yo, y) - LIFT - cam.y);
        float bz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
        // The quad centre is raised by size along the tilted up axis.
        Vector3f center = tilt.transform(CENTER.set(0.0f, size, 0.0f));
        float cx = bx + center.x;
        float cy = by + center.y;
        float cz = bz + center.z;

        // Size and colour are overridden only for these quads and restored afterwards, so
        // tick-time values stay unchanged.
        float baseQuadSize = quadSize;
        float baseR = rCol;
        float baseG = gCol;
        float baseB = bCol;
        quadSize = size;
        // Gust bands brighten the colour slightly, most in red, capped at 1.
        rCol = Math.min(1.0f, baseR * (1.0f + 0.16f * band));
        gCol = Math.min(1.0f, baseG * (1.0f + 0.13f * band));
        bCol = Math.min(1.0f, baseB * (1.0f + 0.05f * band));
        // Two crossed planes, each drawn from both sides
        for (int plane = 0; plane < 2; plane++) {
            float angle = yaw + plane * (float) (Math.PI / 2);
            drawQuad(builder, FACE.set(tilt).rotateY(angle), cx, cy, cz, partialTick);
            // The same plane turned by π supplies its back face.
            drawQuad(builder, FACE.set(tilt).rotateY(angle + Mth.PI), cx, cy, cz, partialTick);
        }
        quadSize = baseQuadSize;
        rCol = baseR;
        gCol = baseG;
        bCol = baseB;
    }

    @Override
    protected int lightCoords(float partialTick) {
        return lightCoords;
    }

    @Override
    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.OPAQUE;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }

    int groundY() {
        return groundY;
    }

    double posX() {
        return x;
    }

    double posZ() {
        return z;
    }
}
