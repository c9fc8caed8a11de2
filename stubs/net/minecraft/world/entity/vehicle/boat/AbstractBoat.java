/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

// Floats on water, paddles forward and turns with its input, breaks lily pads in its way.
public class AbstractBoat extends Entity {
    private boolean inputLeft;
    private boolean inputRight;
    private boolean inputUp;
    private boolean inputDown;
    private float deltaRotation;

    public AbstractBoat(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    /** The paddle keys held this tick. */
    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }

    @Override
    public void tick() {
        super.tick();
        if (inputLeft) deltaRotation--;
        if (inputRight) deltaRotation++;
        setYRot(getYRot() + deltaRotation);
        float push = (inputUp ? 0.04f : 0) - (inputDown ? 0.005f : 0) + (inputLeft != inputRight && !inputUp && !inputDown ? 0.005f : 0);
        Vec3 v = getDeltaMovement();
        double vx = v.x + Mth.sin(-getYRot() * Mth.DEG_TO_RAD) * push;
        double vz = v.z + Mth.cos(getYRot() * Mth.DEG_TO_RAD) * push;
        double surface = waterSurface();
        double vy;
        float friction;
        if (Double.isNaN(surface)) {
            vy = v.y - 0.04;
            // Land friction is fixed here, where the game takes it from the blocks under the boat,
            // so boats slide on ice.
            friction = 0.45f;
        } else {
            vy = (surface - 0.1 - getY()) * 0.5;
            friction = 0.9f;
        }
        deltaRotation *= friction;
        breakLilyPads(vx, vz);
        setDeltaMovement(vx, vy, vz);
        move(getDeltaMovement());
        v = getDeltaMovement();
        setDeltaMovement(v.x * friction, v.y, v.z * friction);
    }

    // The top of the water the boat sits in or on, or NaN on land.
    private double waterSurface() {
        BlockPos pos = BlockPos.containing(getX(), getY() + 0.5, getZ());
        for (int i = 0; i < 3; i++, pos = pos.below()) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER)) return pos.getY() + fluid.getHeight(level, pos);
        }
        return Double.NaN;
    }

    private void breakLilyPads(double vx, double vz) {
        var box = getBoundingBox();
        for (int x = Mth.floor(Math.min(box.minX, box.minX + vx)); x <= Mth.floor(Math.max(box.maxX, box.maxX + vx)); x++) {
            for (int z = Mth.floor(Math.min(box.minZ, box.minZ + vz)); z <= Mth.floor(Math.max(box.maxZ, box.maxZ + vz)); z++) {
                for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // The lily pad becomes air with no drop, where the game breaks it and drops it
                    // as an item.
                    if (level.getBlockState(pos).is(Blocks.LILY_PAD)) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    @Override
    protected void positionRider(Entity passenger) {
        passenger.setPos(getX(), getY() + 0.2, getZ());
        passenger.setYRot(passenger.getYRot() + deltaRotation);
    }
}
