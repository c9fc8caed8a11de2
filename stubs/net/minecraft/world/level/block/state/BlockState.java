/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

// States of one block are shared: the same values always give the same object.
public class BlockState extends StateHolder<Block, BlockState> {
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> family;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> family) {
        super(owner, values);
        this.family = family;
        family.put(this.values, this);
    }

    @Override
    protected BlockState withValues(Map<Property<?>, Comparable<?>> values) {
        BlockState known = family.get(values);
        return known != null ? known : new BlockState(owner, values, family);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.is(tag);
    }

    public boolean isAir() {
        return owner.isAir();
    }

    public boolean liquid() {
        return owner.liquid();
    }

    public boolean canOcclude() {
        return owner.canOcclude();
    }

    public int getLightEmission() {
        return owner.getLightEmission(this);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        // Level and pos are ignored.
        return owner.defaultMapColor();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return owner.getShape(this);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this);
    }

    /**
     * Bounds only: a shape with gaps that still touches all six sides counts as full, unlike the
     * game, which compares the whole shape with a cube.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (shape.min(axis) > 0 || shape.max(axis) < 1) return false;
        }
        return true;
    }

    // The collision shape reaches the given side and covers all of it.
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        Direction.Axis[] axes = {Direction.Axis.X, Direction.Axis.Y, Direction.Axis.Z};
        int[] step = {direction.getStepX(), direction.getStepY(), direction.getStepZ()};
        for (int i = 0; i < 3; i++) {
            double min = shape.min(axes[i]);
            double max = shape.max(axes[i]);
            // Also by bounds only, where the game checks that the face itself is fully covered.
            if (step[i] > 0 ? max < 1 : step[i] < 0 ? min > 0 : min > 0 || max < 1) return false;
        }
        return true;
    }
}
