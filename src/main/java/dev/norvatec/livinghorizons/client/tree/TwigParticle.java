package dev.norvatec.livinghorizons.client.tree;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * One tree twig particle: a small cluster of cubes rigged as a single twig,
 * tapering along the branch from its base toward the tip, with one or two
 * short side shoots.
 *
 * <p>When a leaf sprite is given, leaf-textured cubes are added: broadleaf
 * twigs get a tuft at the tip and sometimes a clump partway up, needle twigs
 * get needle cubes on two alternating, mirrored ranks up the shoot. Every
 * side shoot ends in a leaf tuft.
 *
 * <p>Sway follows the wind strength plus a local gust, leaning the whole
 * twig. Pushes add a bend that springs back. The twig also shrinks toward
 * zero scale at the fading edge ({@link TreeTwigs#edgeScale}).
 *
 * <p>The cubes are built and transformed by hand and rendered in the terrain
 * layer with directional face shading.
 */
final class TwigParticle extends ModQuadParticle {
    /** Cap on live twig particles. */
    static final ParticleLimit LIMIT = new ParticleLimit(TreeTwigs.MAX_TWIGS);

    // Horizontal wind direction used for sway.
    private static final float WIND_X = 0.88F, WIND_Z = 0.47F;

    private static final float PIXEL = 1.0F / 16.0F;

    /** Distance² from the camera below which all cubes are drawn, above it only the main shoot. */
    private static final float DETAIL_DISTANCE_SQ = 18.0F * 18.0F;

    // Orientations of the box's +x/-x/+y/-y/+z/-z faces, matching FACE_NORMALS.
    private static final Quaternionf[] FACE_ROTATIONS = {
            new Quaternionf().rotationY((float) (Math.PI / 2.0)),
            new Quaternionf().rotationY((float) (-Math.PI / 2.0)),
            new Quaternionf().rotationX((float) (-Math.PI / 2.0)),
            new Quaternionf().rotationX((float) (Math.PI / 2.0)),
            new Quaternionf(),
            new Quaternionf().rotationY((float) Math.PI)
    };
    private static final Vector3f[] FACE_NORMALS = {
            new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0),
            new Vector3f(0, -1, 0), new Vector3f(0, 0, 1), new Vector3f(0, 0, -1)
    };

    // Scratch objects reused by draw() to avoid allocating per frame;
    // rendering is single-threaded.
    private static final Quaternionf SWING = new Quaternionf();
    private static final Quaternionf FACE = new Quaternionf();
    private static final Vector3f AXIS = new Vector3f();
    private static final Vector3f CENTER = new Vector3f();
    private static final Vector3f NORMAL = new Vector3f();

    // Cluster layout: seven floats per cube - center xyz, half size, the
    // texture offset (u, v) within the sprite, and the leaf flag.
    private static final int STRIDE = 7;

    /** Cube data, {@link #STRIDE} floats each. */
    private final float[] cubes;
    /** Cubes of the main shoot; only these are drawn beyond the detail distance. */
    private final int mainCubes;
    private final double baseX, baseY, baseZ;
    /** Resting branch direction - the cluster's local +y axis in world space. */
    private final float dirX, dirY, dirZ;
    /** Resting orientation, fixed at spawn - branches sway, they do not reorient. */
    private final Quaternionf orientation;
    /** Per-twig wave offset so no two twigs move in step. */
    private final float phase;
    private final TextureAtlasSprite bark;
    @Nullable
    private final TextureAtlasSprite leaves;
    private final int leafColor;

    /**
     * Bend is a rotation vector; the O fields hold the previous tick for interpolation.
     */
    private float bendX, bendY, bendZ;
    private float bendXO, bendYO, bendZO;
    private float velX, velY, velZ;
    private float pushX, pushY, pushZ;
    private float scale;
    private float scaleO;
    private int lightCoords;
    int missedTicks;

    TwigParticle(ClientLevel level, double baseX, double baseY, double baseZ,
                 float dirX, float dirY, float dirZ, float length, boolean needles,
                 TextureAtlasSprite bark, @Nullable TextureAtlasSprite leaves,
                 int leafColor, long seed) {
        // The particle position is the middle of the twig.
        super(level, baseX + dirX * length * 0.5, baseY + dirY * length * 0.5,
                baseZ + dirZ * length * 0.5, bark);
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
        this.dirX = dirX;
        this.dirY = dirY;
        this.dirZ = dirZ;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // Stationary: the twig stays on its branch.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        // Never expires on its own.
        this.lifetime = Integer.MAX_VALUE;
        this.bark = bark;
        this.leaves = leaves;
        this.leafColor = leafColor;
        // Ten seed bits (28 to 37) map to a phase in [0, 2*pi]; for example, 512 gives about pi.
        this.phase = (seed >>> 28 & 1023) / 1023.0F * (float) (Math.PI * 2.0);

        // Resting orientation: the twig's local +y axis aligns with the
        // branch, local z stays horizontal.
        Vector3f along = new Vector3f(dirX, dirY, dirZ);
        // Horizontal and perpendicular to the branch; with across = along x flat the columns form
        // an orthonormal basis, which setFromNormalized needs, so dir must be unit length.
        Vector3f flat = new Vector3f(dirZ, 0.0F, -dirX).normalize();
        Vector3f across = new Vector3f(along).cross(flat);
        this.orientation = new Quaternionf().setFromNormalized(
                new Matrix3f(across, along, flat));

        RandomSource random = RandomSource.create(seed);
        // Layout and texture offsets draw from the same seeded random, two draws per cube, so
        // adding or reordering a cube changes every later shape and offset for that seed.
        Builder b = new Builder(random);

        // Main shoot: boxes tapering along the branch with a slight random
        // wiggle.
        int segments = Math.max(3, Math.round(length / (1.4F * PIXEL)));
        float step = length / segments;
        float wobble = 0.0F;
        for (int i = 0; i < segments; i++) {
            float t = (float) i / (segments - 1);
            float half = Mth.lerp(t, PIXEL, 0.55F * PIXEL);
            // The first two cubes stay on the axis so the base stays anchored to the branch.
            if (i > 1) {
                wobble += (random.nextFloat() - 0.5F) * PIXEL * 0.8F;
            }
            b.cube(wobble, step * i + half, 0.0F, half, false);
        }
        // Main-shoot cubes must be added before any other cube, because draw() stops at mainCubes
        // beyond the detail distance and the needle loop reads their y from the first mainCubes
        // entries.
        this.mainCubes = b.count;

        // Side shoots: they sprout part-way up the main shoot and cant away
        // up and out. The tips are remembered for leaf tufts below.
        float tipY = step * (segments - 1);
        int shoots = (needles ? 2 : (random.nextFloat() < 0.75F ? 1 : 0));
        float side = random.nextBoolean() ? 1.0F : -1.0F;
        float[] shootTips = new float[shoots * 3];
        for (int s = 0; s < shoots; s++) {
            // Shoot s starts between 30% + 25%*s and 45% + 25%*s of tipY.
            float from = tipY * (0.3F + 0.25F * s + random.nextFloat() * 0.15F);
            // Needle shoots splay mostly straight up; broadleaf shoots cant
            // out to one side first.
            float sx = needles ? (random.nextFloat() - 0.5F) * 0.3F : 0.35F + random.nextFloat() * 0.4F;
            float sz = side * 0.8F;
            int n = 2 + random.nextInt(2);
            float x = 0.0F, y = from, z = 0.0F;
            for (int i = 0; i < n; i++) {
                x += sx * PIXEL * 1.1F;
                y += PIXEL * 1.1F;
                z += sz * PIXEL * 1.1F;
                b.cube(x, y, z, PIXEL * 0.55F, false);
            }
            shootTips[s * 3] = x;
            shootTips[s * 3 + 1] = y;
            shootTips[s * 3 + 2] = z;
            side = -side;
        }

        if (leaves != null) {
            if (needles) {
                // Needle cubes on two mirrored ranks along every other main
                // shoot cube, plus a tuft at the tip.
                for (int i = 2; i < mainCubes; i += 2) {
                    float y = b.cubes[i * STRIDE + 1];
                    b.cube((random.nextFloat() - 0.5F) * PIXEL, y, PIXEL * 1.4F, PIXEL * 1.1F, true);
                    b.cube((random.nextFloat() - 0.5F) * PIXEL, y + PIXEL, -PIXEL * 1.4F, PIXEL * 1.1F, true);
                }
                b.cube(0.0F, tipY + PIXEL, 0.0F, PIXEL * 1.3F, true);
            } else {
                // Broadleaf: one tuft at the very tip and, occasionally, a
                // clump partway up the shoot.
                b.cube(0.0F, tipY + PIXEL * 1.2F, 0.0F, PIXEL * (1.6F + random.nextFloat() * 0.6F), true);
                if (random.nextFloat() < 0.4F) {
                    // After the shoot loop, side has flipped once per shoot, so with one broadleaf
                    // shoot the clump lands opposite it; with none, the side is random.
                    b.cube(PIXEL * 0.8F, tipY * 0.55F,
                            side * PIXEL * 1.8F, PIXEL * 1.3F, true);
                }
            }
            // A leaf tuft at the tip of each side shoot.
            for (int s = 0; s < shoots; s++) {
                b.cube(shootTips[s * 3], shootTips[s * 3 + 1] + PIXEL,
                        shootTips[s * 3 + 2],
                        PIXEL * (needles ? 1.2F : 1.5F), true);
            }
        }

        this.cubes = b.build();
        this.lightCoords = defaultLight();
    }

    /**
     * Cube accumulator; picks each cube's texture offset from the twig's
     * seeded random.
     */
    private static final class Builder {
        final RandomSource random;
        /**
         * Room for 24 cubes, doubled when full.
         */
        float[] cubes = new float[STRIDE * 24];
        int count;

        Builder(RandomSource random) {
            this.random = random;
        }

        void cube(float x, float y, float z, float half, boolean leaf) {
            if ((count + 1) * STRIDE > cubes.length) {
                cubes = Arrays.copyOf(cubes, cubes.length * 2);
            }
            int o = count++ * STRIDE;
            // Texture region in sprite units, matching the cube's size.
            float texels = Math.min(1.0F, half * 2.0F);
            cubes[o] = x;
            cubes[o + 1] = y;
            cubes[o + 2] = z;
            cubes[o + 3] = half;
            cubes[o + 4] = random.nextFloat() * (1.0F - texels);
            cubes[o + 5] = random.nextFloat() * (1.0F - texels);
            cubes[o + 6] = leaf ? 1.0F : 0.0F;
        }

        float[] build() {
            return Arrays.copyOf(cubes, count * STRIDE);
        }
    }

    /**
     * Adds a bend away from the given side to the pending push, applied on
     * the next tick. Stacked pushes accumulate, capped per tick.
     */
    void push(float awayX, float awayZ, float amount) {
        // The bend axis is dir x (away, -0.6), which tips the twig away and slightly down. Nothing
        // is added when the push runs almost along the branch.
        float dx = awayX, dy = -0.6F, dz = awayZ;
        float cx = dirY * dz - dirZ * dy;
        float cy = dirZ * dx - dirX * dz;
        float cz = dirX * dy - dirY * dx;
        float len = Mth.sqrt(cx * cx + cy * cy + cz * cz);
        if (len > 1.0E-4F) {
            float s = amount * 0.9F / len;
            pushX += cx * s;
            pushY += cy * s;
            pushZ += cz * s;
        }
    }

    @Override
    public void tick() {
        bendXO = bendX;
        bendYO = bendY;
        bendZO = bendZ;
        scaleO = scale;
        this.missedTicks = 0;

        // Pushes last one tick. With none pending the target is zero, so the bend springs back to
        // rest.
        float targetX = pushX, targetY = pushY, targetZ = pushZ;
        pushX = pushY = pushZ = 0.0F;
        float len = Mth.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
        // Caps the combined push at 0.9 radians, however many pushes stacked.
        if (len > 0.9F) {
            float s = 0.9F / len;
            targetX *= s;
            targetY *= s;
            targetZ *= s;
        }

        // Spring, stiffer when pushed - contact should visibly toss the twig.
        float stiffness = len > 0.01F ? 0.45F : 0.22F;
        // Damped spring: velocity keeps 72% per tick after the pull toward the target.
        velX = (velX + (targetX - bendX) * stiffness) * 0.72F;
        velY = (velY + (targetY - bendY) * stiffness) * 0.72F;
        velZ = (velZ + (targetZ - bendZ) * stiffness) * 0.72F;
        bendX += velX;
        bendY += velY;
        bendZ += velZ;

        float targetScale = TreeTwigs.edgeScale(this.x, this.z);
        // Eases 30% of the remaining gap per tick, so the twig shrinks or grows over several
        // ticks.
        scale += (targetScale - scale) * 0.3F;
        this.lightCoords = defaultLight();
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTick) {
        float scale = Mth.lerp(partialTick, scaleO, this.scale);
        // Below 5% scale nothing is drawn.
        if (scale < 0.05F) {
            return;
        }
        float time = TreeTwigs.animationTime(partialTick) * 0.05F;
        // Gust stays in [0.2, 1.0] and varies slowly with position, so neighbouring twigs gust
        // together.
        float gust = 0.6F + 0.4F * Mth.sin(time * 0.37F
                + (float) this.x * 0.05F + (float) this.z * 0.04F);
        float strength = TreeTwigs.windStrength(partialTick) * gust;
        // Weights 0.7 and 0.3 keep the sway within plus or minus strength.
        float sway = (Mth.sin(time * 1.7F + phase) * 0.7F
                + Mth.sin(time * 4.3F + phase * 1.3F) * 0.3F) * strength;
        float bob = Mth.sin(time * 1.1F + phase * 0.7F) * strength * 0.6F;

        // Lean vector: wind roll on top of the eased-off contact bend.
        float ax = Mth.lerp(partialTick, bendXO, bendX) + dirY * WIND_Z * sway - dirZ * bob;
        float ay = Mth.lerp(partialTick, bendYO, bendY) + (dirZ * WIND_X - dirX * WIND_Z) * sway;
        float az = Mth.lerp(partialTick, bendZO, bendZ) - dirY * WIND_X * sway + dirX * bob;
        float angle = Mth.sqrt(ax * ax + ay * ay + az * az);
        Quaternionf swing = angle > 1.0E-4F
                ? SWING.rotationAxis(angle, AXIS.set(ax, ay, az).div(angle))
                : SWING.identity();
        // The resting orientation is applied first, then the swing.
        swing.mul(this.orientation);

        Vec3 cam = camera.position();
        float bx = (float) (this.baseX - cam.x);
        float by = (float) (this.baseY - cam.y);
        float bz = (float) (this.baseZ - cam.z);
        // Distance is measured from the base; beyond 18 blocks only the main shoot is drawn.
        boolean detail = bx * bx + by * by + bz * bz < DETAIL_DISTANCE_SQ;
        int count = detail ? cubes.length / STRIDE : mainCubes;

        // Face shading factors for the current swing.
        int[] shades = faceShades(swing);

        for (int i = 0; i < count; i++) {
            int o = i * STRIDE;
            boolean leaf = cubes[o + 6] > 0.5F;
            TextureAtlasSprite sprite = leaf ? leaves : bark;
            float half = cubes[o + 3] * scale;

            Vector3f c = swing.transform(CENTER.set(cubes[o], cubes[o + 1], cubes[o + 2]).mul(scale))
                    .add(bx, by, bz);

            // Same formula as Builder.cube on the unscaled half, so the region matches the stored
            // offsets.
            float texels = Math.min(1.0F, cubes[o + 3] * 2.0F);
            float u0 = sprite.getU(cubes[o + 4]);
            float u1 = sprite.getU(cubes[o + 4] + texels);
            float v0 = sprite.getV(cubes[o + 5]);
            float v1 = sprite.getV(cubes[o + 5] + texels);
            int tint = leaf ? leafColor : 0xFFFFFF;

            for (int f = 0; f < 6; f++) {
                Vector3f n = swing.transform(NORMAL.set(FACE_NORMALS[f]));
                // Skip faces turned away from the camera.
                if (n.dot(c) >= 0.0F) {
                    continue;
                }
                // Java evaluates arguments left to right, so FACE is set and rotated before
                // FACE.y, FACE.z and FACE.w are read; all four parts come from the same face
                // rotation.
                sink.add(c.x + n.x * half, c.y + n.y * half, c.z + n.z * half,
                        FACE.set(swing).mul(FACE_ROTATIONS[f]).x, FACE.y, FACE.z, FACE.w,
                        half, u0, u1, v0, v1,
                        shade(tint, shades[f]), lightCoords);
            }
        }
    }

    /** Shared scratch for face shades. */
    private static final int[] SHADES = new int[6];

    /** Vanilla-like directional face shading: tops bright, sides mid, bottoms dim. */
    private static int[] faceShades(Quaternionf rotation) {
        for (int f = 0; f < 6; f++) {
            Vector3f n = rotation.transform(NORMAL.set(FACE_NORMALS[f]));
            // For a unit normal: up gives 1.0, down 0.5, +-x 0.6, +-z 0.8. A face halfway between
            // up and +x gives 0.5 * 1.0 + 0.5 * 0.6 = 0.8, so 204.
            float shade = n.x * n.x * 0.6F + n.z * n.z * 0.8F
                    + n.y * n.y * (n.y > 0.0F ? 1.0F : 0.5F);
            SHADES[f] = Math.round(shade * 255.0F);
        }
        return SHADES;
    }

    private static int shade(int rgb, int shade) {
        // shade is 0 to 255, so each channel scales without overflow; white with shade 153 gives
        // 0x999999. Alpha is forced opaque.
        int r = ((rgb >> 16) & 255) * shade / 255;
        int g = ((rgb >> 8) & 255) * shade / 255;
        int b = (rgb & 255) * shade / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    protected int lightCoords(float partialTick) {
        return this.lightCoords;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.TERRAIN;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }

    double posX() {
        return this.x;
    }

    double posY() {
        return this.y;
    }

    double posZ() {
        return this.z;
    }
}
