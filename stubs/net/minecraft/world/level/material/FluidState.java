/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

// A fluid with its amount, 1 to 8 eighths of a block (8 for a source, 0 for no fluid).
public final class FluidState extends StateHolder<Fluid, FluidState> {
    private final int amount;

    public FluidState(Fluid owner, int amount, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
        this.amount = amount;
    }

    @Override
    protected FluidState withValues(Map<Property<?>, Comparable<?>> values) {
        return new FluidState(owner, amount, values);
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public boolean isEmpty() {
        return owner == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && amount == 8 && !(hasProperty(FlowingFluid.FALLING) && getValue(FlowingFluid.FALLING));
    }

    public int getAmount() {
        return amount;
    }

    // A fluid with the same fluid above fills its block; otherwise it stands amount/9 high.
    public float getHeight(BlockGetter level, BlockPos pos) {
        return !isEmpty() && level.getFluidState(pos.above()).owner == owner ? 1.0F : amount / 9.0F;
    }

    // Horizontal flow direction: towards neighbours of the same fluid that stand lower.
    public Vec3 getFlow(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Vec3.ZERO;
        double x = 0;
        double z = 0;
        for (Direction dir : Direction.values()) {
            if (dir.getStepY() != 0) continue;
            FluidState next = level.getFluidState(pos.offset(dir.getStepX(), 0, dir.getStepZ()));
            if (next.owner != owner) continue;
            float drop = (amount - next.amount) / 9.0F;
            x += dir.getStepX() * drop;
            z += dir.getStepZ() * drop;
        }
        double length = Math.sqrt(x * x + z * z);
        return length < 1.0E-5 ? Vec3.ZERO : new Vec3(x / length, 0, z / length);
    }
}
