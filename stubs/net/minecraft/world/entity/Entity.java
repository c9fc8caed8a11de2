/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    private final float bbWidth;
    private final float bbHeight;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Entity vehicle;
    protected boolean removed;
    // Host-driven state, kept as the host's tick would leave it.
    protected boolean onGround;
    protected boolean invisible;
    protected boolean noGravity;
    protected boolean shiftKeyDown;
    protected boolean wasTouchingWater;
    private boolean firstTick = true;

    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;

    public Entity(Level level, float bbWidth, float bbHeight) {
        this.level = level;
        this.bbWidth = bbWidth;
        this.bbHeight = bbHeight;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s[%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), id, x, y, z);
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // Every type gets 0.85 of its height here, while in the game each type may set its own eye
        // height.
        return y + bbHeight * 0.85;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** The position between last tick's and this tick's, for rendering. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(lerp(partialTick, xo, x), lerp(partialTick, yo, y), lerp(partialTick, zo, z));
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewXRot(float partialTick) {
        return (float) lerp(partialTick, xRotO, xRot);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    /** Moves to the position and rotation, with no interpolation from the old one. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    public void teleportTo(double x, double y, double z) {
        stopRiding();
        snapTo(x, y, z);
    }

    public void startRiding(Entity vehicle, boolean force, boolean sendEvents) {
        if (vehicle == this) return;
        // Only the rider's link is set; the game also adds the rider to the vehicle's passengers
        // and checks that the mount is allowed.
        this.vehicle = vehicle;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isInWater() {
        // This looks only at the block at the feet; the game counts water anywhere in the bounding
        // box, as updated during the tick.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isUnderWater() {
        // Any water in the eye's block counts here; the game also checks that the eye is below the
        // fluid's surface.
        return level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(FluidTags.WATER);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    /** The splash made on falling into water; the mod's EntityMixin hooks its head. */
    protected void doWaterSplashEffect() {
    }

    public void discard() {
        // This only sets the flag; the game also takes the entity out of its level.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void tick() {
        baseTick();
    }

    // Keeps last tick's place and turn for interpolation and splashes on getting into water.
    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        boolean inWater = isInWater();
        if (inWater && !wasTouchingWater && !firstTick) doWaterSplashEffect();
        wasTouchingWater = inWater;
        firstTick = false;
    }

    // A rider moves with its vehicle instead of by itself.
    public void rideTick() {
        setDeltaMovement(0, 0, 0);
        // This calls baseTick where the game calls tick, so a rider skips subclass tick steps such
        // as a LivingEntity's head turn and travel.
        baseTick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    protected void positionRider(Entity passenger) {
        // A rider sits at a fixed 0.75 of the vehicle's height, while the game places riders at
        // per-type attachment points.
        passenger.setPos(x, y + bbHeight * 0.75, z);
    }

    // How high a step the entity walks up without jumping.
    protected float maxUpStep() {
        return 0;
    }

    // Without collisions (spectators) the entity passes through blocks.
    protected boolean noPhysics() {
        return false;
    }

    // Moves as far as the blocks allow, stepping up low ledges; a blocked axis loses its speed,
    // landing sets onGround.
    protected void move(Vec3 motion) {
        if (noPhysics()) {
            setPos(x + motion.x, y + motion.y, z + motion.z);
            onGround = false;
            return;
        }
        Vec3 done = collideBoundingBox(CollisionContext.empty(), motion, getBoundingBox(), level, List.of());
        if (maxUpStep() > 0 && (onGround || motion.y < 0 && done.y != motion.y) && (done.x != motion.x || done.z != motion.z)) {
            // Blocked on the ground: the same move from up to maxUpStep higher, settled back down.
            AABB box = getBoundingBox();
            double up = collideBoundingBox(CollisionContext.empty(), new Vec3(0, maxUpStep(), 0), box, level, List.of()).y;
            Vec3 across = collideBoundingBox(CollisionContext.empty(), new Vec3(motion.x, 0, motion.z), box.move(0, up, 0), level, List.of());
            double down = collideBoundingBox(CollisionContext.empty(), new Vec3(0, -up, 0), box.move(across.x, up, across.z), level, List.of()).y;
            if (across.x * across.x + across.z * across.z > done.x * done.x + done.z * done.z) done = new Vec3(across.x, up + down, across.z);
        }
        setPos(x + done.x, y + done.y, z + done.z);
        onGround = motion.y < 0 && done.y != motion.y;
        deltaMovement = new Vec3(done.x != motion.x ? 0 : deltaMovement.x, done.y != motion.y ? 0 : deltaMovement.y,
                done.z != motion.z ? 0 : deltaMovement.z);
    }

    /**
     * The part of {@code movement} the box can make before it runs into the collision shapes of the
     * level's blocks or into one of {@code obstacles}. Each block's shape is taken as the box from the
     * block's corner to the shape's maximum on each axis. The axes are resolved Y first, then X, then Z.
     */
    public static Vec3 collideBoundingBox(CollisionContext context, Vec3 movement, AABB box, Level level, List<AABB> obstacles) {
        AABB reach = new AABB(Math.min(box.minX, box.minX + movement.x), Math.min(box.minY, box.minY + movement.y),
                Math.min(box.minZ, box.minZ + movement.z), Math.max(box.maxX, box.maxX + movement.x),
                Math.max(box.maxY, box.maxY + movement.y), Math.max(box.maxZ, box.maxZ + movement.z));
        List<AABB> solids = new ArrayList<>(obstacles);
        for (int bx = (int) Math.floor(reach.minX); bx <= (int) Math.floor(reach.maxX); bx++) {
            for (int by = (int) Math.floor(reach.minY) - 1; by <= (int) Math.floor(reach.maxY); by++) {
                for (int bz = (int) Math.floor(reach.minZ); bz <= (int) Math.floor(reach.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    solids.add(new AABB(bx, by, bz, bx + shape.max(Direction.Axis.X),
                            by + shape.max(Direction.Axis.Y), bz + shape.max(Direction.Axis.Z)));
                }
            }
        }
        double dy = movement.y;
        for (AABB s : solids) dy = clip(dy, box.minY, box.maxY, s.minY, s.maxY, overlaps(box.minX, box.maxX, s.minX, s.maxX) && overlaps(box.minZ, box.maxZ, s.minZ, s.maxZ));
        AABB moved = box.move(0, dy, 0);
        double dx = movement.x;
        // X is always resolved before Z here; the game moves the longer of the two horizontal axes
        // first, so corner slides can differ.
        for (AABB s : solids) dx = clip(dx, moved.minX, moved.maxX, s.minX, s.maxX, overlaps(moved.minY, moved.maxY, s.minY, s.maxY) && overlaps(moved.minZ, moved.maxZ, s.minZ, s.maxZ));
        moved = moved.move(dx, 0, 0);
        double dz = movement.z;
        for (AABB s : solids) dz = clip(dz, moved.minZ, moved.maxZ, s.minZ, s.maxZ, overlaps(moved.minX, moved.maxX, s.minX, s.maxX) && overlaps(moved.minY, moved.maxY, s.minY, s.maxY));
        return new Vec3(dx, dy, dz);
    }

    private static double lerp(float delta, double from, double to) {
        return from + delta * (to - from);
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return max > otherMin + 1.0E-7 && min < otherMax - 1.0E-7;
    }

    /** Shortens a move along one axis so the span [min, max] stops at the obstacle span. */
    private static double clip(double move, double min, double max, double obstacleMin, double obstacleMax, boolean inLine) {
        if (!inLine) return move;
        if (move > 0 && max <= obstacleMin + 1.0E-7) return Math.min(move, obstacleMin - max);
        if (move < 0 && min >= obstacleMax - 1.0E-7) return Math.max(move, obstacleMax - min);
        return move;
    }
}
