/*
 * Records the rotated boxes of entity model cubes while entities render, then packs them with
 * per-entity bounds into an int texel array for a sun-shadow pass. newFrame resets the shared
 * static buffers, and each entity or render state is wrapped in begin and end. Between them, cube
 * stores each cube's centre and three half-axes, transformed by the current pose, and widens that
 * group's bounding box. write then gathers captured groups plus the bounding boxes of entities
 * that were not captured, sorts them by distance and encodes the nearest into a header, four
 * texels per entity and six per cube. The camera entity's own body is captured in first person,
 * and round blob shadows fade with sky light.
 */
package dev.norvatec.livinghorizons.client.grade;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ShadowCasters {

    public interface Part {
        void horizons$cast(PoseStack pose);
    }

    public interface Grown {
        float horizons$growX();
        float horizons$growY();
        float horizons$growZ();
    }

    private ShadowCasters() {}

    /**
     * The texel layout is one header, then MAX_ENTITIES slots of ENTITY_TEXELS, then MAX_CUBES
     * slots of CUBE_TEXELS, so TEXELS = 1 + 32*4 + 640*6 = 3969.
     */
    public static final int MAX_ENTITIES = 32;
    public static final int MAX_CUBES = 640;
    public static final int ENTITY_TEXELS = 4;
    public static final int CUBE_TEXELS = 6;
    public static final int TEXELS = 1 + MAX_ENTITIES * ENTITY_TEXELS + MAX_CUBES * CUBE_TEXELS;

    /**
     * Candidates whose box centre lies farther than this many blocks from the eye are dropped.
     */
    private static final float RANGE = 48.0f;
    /**
     * Caps the cubes stored per group across all of its runs, which keeps the cube count within
     * the 255 that fits the blue channel of the entity texel.
     */
    private static final int PER_ENTITY = 96;

    private static final int CAPTURE_CUBES = 4096;
    private static final int CAPTURE_ENTITIES = 512;
    private static final int CAPTURE_RUNS = 2048;

    /**
     * Twelve floats per cube: the centre xyz, then three scaled half-axis vectors, one per model
     * axis.
     */
    private static final float[] cubes = new float[CAPTURE_CUBES * 12];
    private static int cubeCount;

    /**
     * Maps a capture key (an Entity or a render state, compared by identity) to its group index;
     * -1 means no group yet.
     */
    private static final Reference2IntOpenHashMap<Object> groupOf = new Reference2IntOpenHashMap<>();
    private static final int[] groupCubes = new int[CAPTURE_ENTITIES];
    private static final float[] groupBox = new float[CAPTURE_ENTITIES * 6];
    private static int groups;

    /**
     * A run is one contiguous slice of cubes written between begin and end; one group may own
     * several runs.
     */
    private static final int[] runStart = new int[CAPTURE_RUNS];
    private static final int[] runCount = new int[CAPTURE_RUNS];
    private static final int[] runGroup = new int[CAPTURE_RUNS];
    private static int runs;
    /**
     * Entity ids whose cubes were captured, so fill does not add a second, box-only candidate for
     * them.
     */
    private static final IntOpenHashSet captured = new IntOpenHashSet();
    /**
     * Parts marked through visit are skipped by part until the next begin(Entity) clears this set.
     */
    private static final ReferenceOpenHashSet<Object> visited = new ReferenceOpenHashSet<>();
    private static boolean recording;
    private static int current;
    private static int currentId;
    private static int start;

    /**
     * Candidate scratch arrays hold up to 768 entries, which is more than CAPTURE_ENTITIES, so the
     * group loop in fill cannot overrun them.
     */
    private static final float[] candBox = new float[768 * 6];
    private static final int[] candGroup = new int[768];
    private static final float[] candDist = new float[768];
    private static final int[] order = new int[768];
    private static final Vector3f TMP = new Vector3f();
    /**
     * Links an extracted render state to its entity id so model can tag captures; lookups of
     * unknown states return -1.
     */
    private static final Reference2IntOpenHashMap<Object> stateEntity = new Reference2IntOpenHashMap<>();
    /**
     * Packs a model's identity hash into the high 32 bits and the group index into the low bits,
     * so the same model is cast only once per group each frame.
     */
    private static final LongOpenHashSet seen = new LongOpenHashSet();
    private static boolean levelPass;

    static {
        groupOf.defaultReturnValue(-1);
        stateEntity.defaultReturnValue(-1);
    }

    public static void newFrame() {
        cubeCount = 0;
        groups = 0;
        runs = 0;
        groupOf.clear();
        captured.clear();
        recording = false;
        seen.clear();
    }

    public static boolean recording() {
        return recording;
    }

    private static void begin(final Object key, final int id) {
        // Recording stops for this capture if sun shadows are off or the run table is full.
        recording = LivingHorizonsConfig.get().sunShadows && runs < CAPTURE_RUNS;
        if (!recording) return;
        // A key seen earlier this frame reuses its group, so the bounds and cube count keep
        // growing across repeated captures.
        int g = groupOf.getInt(key);
        if (g < 0) {
            if (groups >= CAPTURE_ENTITIES) {
                recording = false;
                return;
            }
            g = groups++;
            groupOf.put(key, g);
            groupCubes[g] = 0;
            for (int i = 0; i < 3; i++) {
                groupBox[g * 6 + i] = Float.POSITIVE_INFINITY;
                groupBox[g * 6 + 3 + i] = Float.NEGATIVE_INFINITY;
            }
        }
        current = g;
        currentId = id;
        // start marks where this capture's cubes begin, which lets end and cube measure how many
        // this run added.
        start = cubeCount;
    }

    public static void begin(final Entity entity) {
        // Excluded entities turn recording off, so any cube calls made before end are ignored.
        if (excluded(entity)) {
            recording = false;
            return;
        }
        begin(entity, entity.getId());
        visited.clear();
    }

    public static void end() {
        // An empty capture creates no run, and its id is not marked captured, so fill can still
        // fall back to its bounding box.
        if (recording && cubeCount > start) {
            final int r = runs++;
            runStart[r] = start;
            runCount[r] = cubeCount - start;
            runGroup[r] = current;
            groupCubes[current] += cubeCount - start;
            if (currentId >= 0) captured.add(currentId);
        }
        recording = false;
    }

    public static void part(final Part part, final PoseStack pose) {
        // The part draws itself through its cast hook, which is expected to call cube for each of
        // its boxes.
        if (!visited.contains(part)) part.horizons$cast(pose);
    }

    public static void visit(final Object part) {
        visited.add(part);
    }

    public static void levelPass(final boolean on) {
        levelPass = on;
    }

    public static void extracted(final Object state, final Entity entity) {
        if (LivingHorizonsConfig.get().sunShadows) {
            // The map is cleared wholesale once it grows past CAPTURE_CUBES entries, which bounds
            // its size when write is not reached.
            if (stateEntity.size() > CAPTURE_CUBES) stateEntity.clear();
            stateEntity.put(state, entity.getId());
        }
    }

    public static void model(final Object state, final Model<?> model, final PoseStack pose) {
        if (!levelPass || !(state instanceof EntityRenderState)) return;
        // The state itself is the group key, and the id comes from extracted; an unknown state
        // gets -1, so it is never added to captured.
        begin(state, stateEntity.getInt(state));
        if (recording && seen.add(((long) System.identityHashCode(model) << 32) | current)) {
            ((Part) model.root()).horizons$cast(pose);
        }
        end();
    }

    /**
     * Scales the round shadow pieces by the fraction blobShadow leaves at the entity's block. The
     * pieces are removed below 0.02 and left untouched at 0.999 or above.
     */
    public static void fadeRoundShadow(final EntityRenderState state, final Level level) {
        if (state.shadowPieces.isEmpty()) return;
        final float keep = blobShadow(level, BlockPos.containing(state.x, state.y, state.z), 1.0f);
        if (keep <= 0.02f) {
            state.shadowPieces.clear();
        } else if (keep < 0.999f) {
            state.shadowPieces.replaceAll(p -> new EntityRenderState.ShadowPiece(
                p.relativeX(), p.relativeY(), p.relativeZ(), p.shapeBelow(), p.alpha() * keep));
        }
    }

    /**
     * Coordinates are in model units of 1/16 block, so the centre is (x0+x1)/2/16 = (x0+x1)/32,
     * and each half-size is size/32.
     */
    public static void cube(final Matrix4f pose, final float x0, final float y0, final float z0, final float x1, final float y1, final float z1) {
        if (!recording || cubeCount >= CAPTURE_CUBES
                || groupCubes[current] + cubeCount - start >= PER_ENTITY) return;
        final int at = cubeCount++ * 12;
        // TMP is reused by axis, so the centre is copied out before the axes overwrite it.
        final Vector3f c = pose.transformPosition((x0 + x1) / 32f, (y0 + y1) / 32f, (z0 + z1) / 32f, TMP);
        cubes[at] = c.x;
        cubes[at + 1] = c.y;
        cubes[at + 2] = c.z;
        axis(pose, 1, 0, 0, x1 - x0, at + 3);
        axis(pose, 0, 1, 0, y1 - y0, at + 6);
        axis(pose, 0, 0, 1, z1 - z0, at + 9);
        // The world-space half-extent along each axis is the sum of the absolute components of the
        // three half-axes, which bounds the rotated box.
        final float ex = Math.abs(cubes[at + 3]) + Math.abs(cubes[at + 6]) + Math.abs(cubes[at + 9]);
        final float ey = Math.abs(cubes[at + 4]) + Math.abs(cubes[at + 7]) + Math.abs(cubes[at + 10]);
        final float ez = Math.abs(cubes[at + 5]) + Math.abs(cubes[at + 8]) + Math.abs(cubes[at + 11]);
        final float[] b = groupBox;
        final int g = current * 6;
        b[g] = Math.min(b[g], cubes[at] - ex);
        b[g + 1] = Math.min(b[g + 1], cubes[at + 1] - ey);
        b[g + 2] = Math.min(b[g + 2], cubes[at + 2] - ez);
        b[g + 3] = Math.max(b[g + 3], cubes[at] + ex);
        b[g + 4] = Math.max(b[g + 4], cubes[at + 1] + ey);
        b[g + 5] = Math.max(b[g + 5], cubes[at + 2] + ez);
    }

    private static void axis(final Matrix4f pose, final float x, final float y, final float z, final float size, final int at) {
        // Sizes are clamped to at least 0.5 units, so flat planes still get a thickness of 1/64
        // block on that axis.
        final Vector3f v = pose.transformDirection(x, y, z, TMP).mul(Math.max(size, 0.5f) / 32f);
        cubes[at] = v.x;
        cubes[at + 1] = v.y;
        cubes[at + 2] = v.z;
    }

    /**
     * Multiplies weight by a factor that shrinks with sun strength and sky light. For example,
     * with sky light 7 and sun 0.8 the factor is 1 - 0.8*clamp(3/6) = 0.6, while sky light 4 or
     * less leaves the weight unchanged.
     */
    public static float blobShadow(final LevelReader level, final BlockPos pos, final float weight) {
        if (!LivingHorizonsConfig.get().sunShadows || sun <= 0f) return weight;
        final int sky = level.getBrightness(LightLayer.SKY, pos);
        return weight * (1f - sun * Mth.clamp((sky - 4) / 6f, 0f, 1f));
    }

    private static boolean excluded(final Entity entity) {
        return (entity instanceof Display) || (entity instanceof Interaction) || (entity instanceof Marker)
            || (entity instanceof AreaEffectCloud) || (entity instanceof LightningBolt) || entity.isSpectator();
    }

    public static void write(final int[] texels, final int base, final ClientLevel level, final Vec3 eye,
                             final int blockX, final int blockY, final int blockZ, final boolean on, final float partialTick) {
        // The header is zeroed first, so the shader sees no entities when shadows are off.
        texels[base] = 0;
        selfGroup = -1;
        if (on) {
            firstPersonBody(eye, partialTick);
            fill(texels, base, level, eye, blockX, blockY, blockZ, partialTick);
        }
        // State-to-entity links are only valid for the frame just rendered.
        stateEntity.clear();
    }

    private static void fill(final int[] texels, final int base, final ClientLevel level, final Vec3 eye,
                             final int blockX, final int blockY, final int blockZ, final float partialTick) {
        int n = 0;
        // Group boxes are already in the pose space that the cubes were transformed into.
        for (int g = 0; g < groups; g++) {
            if (groupCubes[g] > 0) {
                System.arraycopy(groupBox, g * 6, candBox, n * 6, 6);
                candGroup[n] = g;
                n = addCandidate(n);
            }
        }
        final int limit = candGroup.length;
        for (final Entity entity : level.entitiesForRendering()) {
            if (n >= limit) break;
            // Entities with captured cubes, excluded types and invisible entities are skipped
            // here, so each entity appears at most once.
            if (captured.contains(entity.getId()) || excluded(entity) || entity.isInvisible()) continue;
            final Vec3 at = entity.getPosition(partialTick);
            final AABB box = entity.getBoundingBox();
            // The stored box follows the entity's current position, so shifting it by the
            // interpolated position minus the current one, then by the eye, gives an eye-relative
            // box for this partial tick.
            final double dx = at.x - entity.getX() - eye.x;
            final double dy = at.y - entity.getY() - eye.y;
            final double dz = at.z - entity.getZ() - eye.z;
            // Boxes thinner than 0.01 on X or Y are skipped as degenerate casters.
            if (box.getXsize() < 0.01 || box.getYsize() < 0.01) continue;
            candBox[n * 6] = (float) (box.minX + dx);
            candBox[n * 6 + 1] = (float) (box.minY + dy);
            candBox[n * 6 + 2] = (float) (box.minZ + dz);
            candBox[n * 6 + 3] = (float) (box.maxX + dx);
            candBox[n * 6 + 4] = (float) (box.maxY + dy);
            candBox[n * 6 + 5] = (float) (box.maxZ + dz);
            candGroup[n] = -1;
            n = addCandidate(n);
        }
        // The sort goes through an index array, so candBox and candGroup stay in place and the
        // nearest-first order is read through order.
        for (int i = 0; i < n; i++) order[i] = i;
        IntArrays.quickSort(order, 0, n, (a, b) -> Float.compare(candDist[a], candDist[b]));

        // Eye-relative coordinates are re-based onto the block origin, so the shader gets
        // positions relative to blockX, blockY and blockZ.
        final float ox = (float) (eye.x - blockX);
        final float oy = (float) (eye.y - blockY);
        final float oz = (float) (eye.z - blockZ);
        final int count = Math.min(n, MAX_ENTITIES);
        // Cube slots start after the header and all MAX_ENTITIES entity slots, whether or not
        // those slots are filled.
        final int cubesBase = base + 1 + MAX_ENTITIES * ENTITY_TEXELS;
        int used = 0;
        for (int i = 0; i < count; i++) {
            final int c = order[i];
            final int t = base + 1 + i * ENTITY_TEXELS;
            final float[] b = candBox;
            // The six box bounds are packed as three pairs: min x and y, min z and max x, then max
            // y and z.
            texels[t] = WorldLight.pack16(position(b[c * 6] + ox), position(b[c * 6 + 1] + oy));
            texels[t + 1] = WorldLight.pack16(position(b[c * 6 + 2] + oz), position(b[c * 6 + 3] + ox));
            texels[t + 2] = WorldLight.pack16(position(b[c * 6 + 4] + oy), position(b[c * 6 + 5] + oz));

            final int g = candGroup[c];
            final int first = used;
            int cubeN = 0;
            // A group whose cubes would overflow MAX_CUBES keeps its box but gets no cubes (cubeN
            // stays 0), and later, smaller groups can still fit.
            if (g >= 0 && used + groupCubes[g] <= MAX_CUBES) {
                cubeN = groupCubes[g];
                for (int r = 0; r < runs; r++) {
                    if (runGroup[r] != g) continue;
                    for (int k = 0; k < runCount[r]; k++) {
                        final int src = (runStart[r] + k) * 12;
                        final int dst = cubesBase + used++ * CUBE_TEXELS;
                        final float[] q = cubes;
                        texels[dst] = WorldLight.pack16(position(q[src] + ox), position(q[src + 1] + oy));
                        // Centres use the ±64 position range, while half-axes use the ±8 range of
                        // half.
                        texels[dst + 1] = WorldLight.pack16(position(q[src + 2] + oz), half(q[src + 3]));
                        texels[dst + 2] = WorldLight.pack16(half(q[src + 4]), half(q[src + 5]));
                        texels[dst + 3] = WorldLight.pack16(half(q[src + 6]), half(q[src + 7]));
                        texels[dst + 4] = WorldLight.pack16(half(q[src + 8]), half(q[src + 9]));
                        texels[dst + 5] = WorldLight.pack16(half(q[src + 10]), half(q[src + 11]));
                    }
                }
            }
            // Only the first-person body group is dimmed by selfShadow; every other candidate is
            // written at full strength.
            final int strength = g >= 0 && g == selfGroup ? Math.round(selfShadow * 255f) : 255;
            // The first cube index is split into a high byte (red) and a low byte (green), and the
            // count goes in blue; for example, first = 300 gives red 1 and green 44.
            texels[t + 3] = ARGB.color(strength, first >> 8, first & 255, cubeN);
        }
        // The header's red channel holds the number of entity slots filled, which is at most 32.
        texels[base] = ARGB.color(255, count, 0, 0);
    }

    /**
     * Takes the box centre's squared distance from the eye. A candidate beyond RANGE is rejected
     * by returning n unchanged, so the next candidate overwrites its slot.
     */
    private static int addCandidate(final int n) {
        final float[] b = candBox;
        final float cx = (b[n * 6] + b[n * 6 + 3]) * 0.5f;
        final float cy = (b[n * 6 + 1] + b[n * 6 + 4]) * 0.5f;
        final float cz = (b[n * 6 + 2] + b[n * 6 + 5]) * 0.5f;
        final float d = cx * cx + cy * cy + cz * cz;
        if (d > RANGE * RANGE) return n;
        candDist[n] = d;
        return n + 1;
    }

    /**
     * Maps -64..64 blocks onto 0..1 for pack16.
     */
    private static float position(final float v) {
        return (v + 64) / 128f;
    }

    /**
     * Maps -8..8 onto 0..1 for the half-axis components.
     */
    private static float half(final float v) {
        return (v + 8) / 16f;
    }

    /**
     * Set by firstPersonBody and read by fill only for selfGroup.
     */
    private static float selfShadow = 1f;

    private static void firstPersonBody(final Vec3 eye, final float partialTick) {
        final Minecraft mc = Minecraft.getInstance();
        if (!(mc.getCameraEntity() instanceof LivingEntity living)
                || !LivingHorizonsConfig.get().sunShadows) return;
        if (captured.contains(living.getId()) || living.isInvisible()
                || living.isSleeping() || living.isSpectator()) return;
        // The body shadow fades out as the view pitch rises from 40 to 60 degrees.
        selfShadow = 1f - Atmosphere.smoothstep(40f, 60f, living.getViewXRot(partialTick));
        // A fully faded body is marked captured, so fill does not add its bounding box either.
        if (selfShadow <= 0f) {
            captured.add(living.getId());
            return;
        }

        final PoseStack pose = new PoseStack();
        final Vec3 at = living.getPosition(partialTick);
        final EntityRenderState extracted = mc.getEntityRenderDispatcher().extractEntity(living, partialTick);
        if (!(extracted instanceof final LivingEntityRenderState state)) return;
        final EntityRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(living);
        if (!(renderer instanceof final LivingEntityRenderer livingRenderer)) return;
        final Model model = livingRenderer.getModel();
        model.setupAnim(state);

        final boolean crouching = state instanceof HumanoidRenderState humanoid && humanoid.isCrouching;
        // The pose starts at the entity's feet relative to the eye and is lowered by 0.125 when
        // crouching.
        pose.translate(at.x - eye.x, at.y - eye.y + (crouching ? -0.125 : 0), at.z - eye.z);
        pose.scale(state.scale, state.scale, state.scale);
        pose.rotate(new Quaternionf().rotationY((180f - state.bodyRot) * Mth.DEG_TO_RAD));
        // Flips X and Y into model space, then applies the avatar scale and the 1.501 downward
        // shift, so that model coordinates line up with the entity's feet.
        pose.scale(-1f, -1f, 1f);
        if (state instanceof AvatarRenderState) pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0f, -1.501f, 0f);
        begin(living, living.getId());
        ((Part) model.root()).horizons$cast(pose);
        end();
        // This stays -1 if begin could not create a group for the camera entity.
        selfGroup = groupOf.getInt(living);
    }

    private static int selfGroup = -1;

    /**
     * Sun strength used by blobShadow; a value of zero or below turns the blob fade off.
     */
    static float sun;
}
