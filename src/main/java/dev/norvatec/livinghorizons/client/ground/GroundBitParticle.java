/*
 * A small cluster of cubes and flat pieces resting on one ground block, drawn as a single
 * particle. Each piece takes STRIDE floats in pieces. When kicked, the whole cluster slides within
 * ±REACH of its home position; a rooted cluster ignores kicks, and a fluttering one is also lifted
 * and falls back under a simple gravity. Each tick its scale eases toward GroundBits.edgeScale,
 * and its light is refreshed every 10 ticks. Drawing computes six face shades once per frame, then
 * emits one horizontal quad for each flat piece and only the camera-facing faces of each cube
 * piece.
 */
package dev.norvatec.livinghorizons.client.ground;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class GroundBitParticle extends ModQuadParticle {
    static final ParticleLimit LIMIT = new ParticleLimit(GroundBits.MAX_BITS);

    static final float PIXEL = 0.0625F;

    /**
     * This is the largest offset from home allowed on each horizontal axis.
     */
    private static final float REACH = 0.42F;

    /**
     * The entries here line up by index with FACE_NORMALS. The identity at index 4 pairs with +Z,
     * so each rotation turns the base quad onto its face's normal.
     */
    private static final Quaternionf[] FACE_ROTATIONS = {
            new Quaternionf().rotationY(Mth.HALF_PI),
            new Quaternionf().rotationY(-Mth.HALF_PI),
            new Quaternionf().rotationX(-Mth.HALF_PI),
            new Quaternionf().rotationX(Mth.HALF_PI),
            new Quaternionf(),
            new Quaternionf().rotationY(Mth.PI)
    };
    private static final Vector3f[] FACE_NORMALS = {
            new Vector3f(1.0F, 0.0F, 0.0F),
            new Vector3f(-1.0F, 0.0F, 0.0F),
            new Vector3f(0.0F, 1.0F, 0.0F),
            new Vector3f(0.0F, -1.0F, 0.0F),
            new Vector3f(0.0F, 0.0F, 1.0F),
            new Vector3f(0.0F, 0.0F, -1.0F)
    };

    /**
     * These scratch objects are shared by every instance and are overwritten on each draw call, so
     * no value in them survives between calls.
     */
    private static final Quaternionf TURN = new Quaternionf();
    private static final Quaternionf FACE = new Quaternionf();
    private static final Vector3f CENTER = new Vector3f();
    private static final Vector3f NORMAL = new Vector3f();
    private static final int[] SHADES = new int[6];

    /**
     * A piece's slots are: 0 to 2 for the x, y and z offset; 3 for the half size; 4 and 5 for the
     * u and v start; 6 for the sprite index; 7 for the colour as raw int bits; 8 for the flat
     * flag; 9 for the flat yaw; and 10 for the texel span.
     */
    static final int STRIDE = 11;

    private final float[] pieces;
    private final TextureAtlasSprite[] sprites;
    private final RenderLayer layer;

    private final boolean rooted;

    private final boolean flutters;
    private final double homeX;
    private final double homeZ;
    private final int groundY;

    /**
     * These are offsets from home. The fields ending in O hold the previous tick's values, used
     * for interpolation.
     */
    private float offX;
    private float offZ;
    private float offY;
    private float offXO;
    private float offZO;
    private float offYO;

    private float velX;
    private float velZ;
    private float velY;

    private float yaw;
    private float yawO;

    private final float spin;
    private float scale = 1.0F;
    private float scaleO = 1.0F;

    private int lightCoords;

    /**
     * This counter is set to zero on every tick and is not otherwise changed in this class.
     */
    int missedTicks;

    GroundBitParticle(ClientLevel level, double x, int groundY, double z, float[] pieces, TextureAtlasSprite[] sprites, RenderLayer layer, boolean rooted, boolean flutters, float yaw, float spin) {
        super(level, x, groundY + 0.15, z, sprites[0]);
        this.pieces = pieces;
        this.sprites = sprites;
        this.layer = layer;
        this.rooted = rooted;
        this.flutters = flutters;
        this.homeX = x;
        this.homeZ = z;
        this.groundY = groundY;

        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.zd = 0.0;
        this.yd = 0.0;
        this.xd = 0.0;
        // This tick override never checks lifetime or age against it, so the particle does not
        // expire with age.
        this.lifetime = Integer.MAX_VALUE;
        this.yaw = this.yawO = yaw;
        this.spin = spin;
        this.lightCoords = defaultLight();
    }

    /**
     * The push adds normal × strength × power to the velocity. For example, strength 1 on a
     * fluttering cluster adds 0.13 along the given normal.
     */
    void kick(float normX, float normZ, float strength) {
        if (rooted) {
            return;
        }
        float power = flutters ? 0.13F : 0.09F;
        velX += normX * strength * power;
        velZ += normZ * strength * power;

        if (flutters && offY < 0.05F) {
            // Fluttering bits resting near the ground are also lifted up.
            velY += strength * 0.09F;
        }
    }

    @Override
    public void tick() {
        offXO = offX;
        offZO = offZ;
        offYO = offY;
        yawO = yaw;
        scaleO = scale;
        missedTicks = 0;

        float speed = Mth.sqrt(velX * velX + velZ * velZ);
        // Movement happens only while there is horizontal speed, the cluster is airborne, or it is
        // rising. Otherwise leftover velocity is zeroed.
        if (speed > 0.0001F || offY > 0.0F || velY > 0.0F) {
            float nextX = offX + velX;
            float nextZ = offZ + velZ;
            // The offset is clamped at REACH and bounces back at 30% of its speed. For example,
            // velX 0.1 becomes -0.03.
            if (Math.abs(nextX) > REACH) {
                nextX = Math.copySign(REACH, nextX);
                velX *= -0.3F;
            }
            if (Math.abs(nextZ) > REACH) {
                nextZ = Math.copySign(REACH, nextZ);
                velZ *= -0.3F;
            }
            float moved = Mth.sqrt(Mth.square(nextX - offX) + Mth.square(nextZ - offZ));
            // Yaw turns in proportion to the distance moved, plus a fixed 0.25 per tick while
            // airborne, scaled by this cluster's spin.
            yaw += spin * (moved * 6.0F + (offY > 0.0F ? 0.25F : 0.0F));
            offX = nextX;
            offZ = nextZ;
            offY = Math.max(0.0F, offY + velY);
            // Gravity removes 0.012 per tick, with the fall speed capped at 0.025, and landing
            // zeroes the vertical velocity.
            velY = offY > 0.0F ? Math.max(-0.025F, velY - 0.012F) : 0.0F;
            float drag = offY > 0.0F ? 0.86F : 0.62F;
            velX *= drag;
            velZ *= drag;
            // Y is left unchanged. Height is applied only through offY at draw time.
            setPos(homeX + offX, y, homeZ + offZ);
        } else {
            velZ = 0.0F;
            velX = 0.0F;
        }

        float target = GroundBits.edgeScale(x, z);
        // Each tick closes 30% of the gap, so going from 1 toward 0 gives 0.7, then 0.49, and so
        // on.
        scale += (target - scale) * 0.3F;

        // Age is incremented after the test, so light is refreshed on the first tick and every
        // tenth tick after it.
        if (age++ % 10 == 0) {
            lightCoords = defaultLight();
        }
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTicks) {
        float clusterScale = Mth.lerp(partialTicks, scaleO, scale);
        if (clusterScale < 0.05F) {
            return;
        }

        float yaw = Mth.lerp(partialTicks, yawO, this.yaw);
        Quaternionf turn = TURN.rotationY(yaw);

        Vec3 cam = camera.position();
        // Positions are made camera-relative here, so the float precision is spent near the
        // viewer.
        float baseX = (float) (homeX + Mth.lerp(partialTicks, offXO, offX) - cam.x);
        float baseY = (float) (groundY + Mth.lerp(partialTicks, offYO, offY) - cam.y);
        float baseZ = (float) (homeZ + Mth.lerp(partialTicks, offZO, offZ) - cam.z);

        for (int f = 0; f < 6; f++) {
            Vector3f n = turn.transform(NORMAL.set(FACE_NORMALS[f]));
            // Light is blended by the squared normal components: 0.6 on X, 0.8 on Z, 1 for up and
            // 0.5 for down. The +X face turned 45° gets 0.5 × 0.6 + 0.5 × 0.8 = 0.7, which is 179.
            float shade = n.x * n.x * 0.6F + n.z * n.z * 0.8F + n.y * n.y * (n.y > 0.0F ? 1.0F : 0.5F);
            SHADES[f] = Math.round(shade * 255.0F);
        }

        for (int i = 0; i < pieces.length / STRIDE; i++) {
            int o = i * STRIDE;
            float half = pieces[o + 3] * clusterScale;
            TextureAtlasSprite sprite = sprites[(int) pieces[o + 6]];
            float texels = pieces[o + 10];
            float u0 = sprite.getU(pieces[o + 4]);
            float u1 = sprite.getU(pieces[o + 4] + texels);
            float v0 = sprite.getV(pieces[o + 5]);
            float v1 = sprite.getV(pieces[o + 5] + texels);
            int color = Float.floatToRawIntBits(pieces[o + 7]);

            // A flat piece draws one quad 0.004 above its height. Its height is not scaled, and it
            // turns by its own extra yaw.
            if (pieces[o + 8] > 0.5F) {
                Vector3f c = turn.transform(CENTER.set(pieces[o], 0.0F, pieces[o + 2]).mul(clusterScale))
                        .add(baseX, baseY + 0.004F + pieces[o + 1], baseZ);
                FACE.rotationY(yaw + pieces[o + 9]).rotateX(-Mth.HALF_PI);
                sink.add(c.x, c.y, c.z, FACE.x, FACE.y, FACE.z, FACE.w, half, u0, u1, v0, v1, color, lightCoords);
            } else {
                // A cube's centre is raised by its half size so its base sits at the piece height.
                Vector3f c = turn.transform(CENTER.set(pieces[o], 0.0F, pieces[o + 2]).mul(clusterScale))
                        .add(baseX, baseY + pieces[o + 1] * clusterScale + half, baseZ);
                for (int f = 0; f < 6; f++) {
                    Vector3f n = turn.transform(NORMAL.set(FACE_NORMALS[f]));
                    // Because c is relative to the camera, a non-negative dot product means the
                    // face points away from the viewer, so at most three faces are drawn.
                    if (n.dot(c) >= 0.0F) {
                        continue;
                    }
                    FACE.set(turn).mul(FACE_ROTATIONS[f]);
                    sink.add(c.x + n.x * half, c.y + n.y * half, c.z + n.z * half,
                            FACE.x, FACE.y, FACE.z, FACE.w, half, u0, u1, v0, v1, shade(color, SHADES[f]), lightCoords);
                }
            }
        }
    }

    /**
     * Each colour channel is scaled by shade/255 and alpha is forced to opaque. For example, red
     * 200 at shade 153 becomes 120.
     */
    private static int shade(int argb, int shade) {
        int r = (argb >> 16 & 0xFF) * shade / 255;
        int g = (argb >> 8 & 0xFF) * shade / 255;
        int b = (argb & 0xFF) * shade / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    @Override
    protected int lightCoords(float partialTicks) {
        return lightCoords;
    }

    @Override
    protected RenderLayer layer() {
        return layer;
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
