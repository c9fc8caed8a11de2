/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

// A fluid's block: level 0 is the source, 1 to 7 flowing water that stands 8 - level eighths, 8 and
// up falling water.
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties.value(LEVEL, 0));
        this.fluid = fluid;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        return level == 0 ? fluid.getSource() : fluid.getFlowing(level >= 8 ? 8 : 8 - level, level >= 8);
    }

    // The block that holds the given state of this block's fluid.
    public BlockState stateFor(FluidState state) {
        int level = state.isEmpty() || state.isSource() ? 0 : state.getValue(FlowingFluid.FALLING) ? 8 : 8 - state.getAmount();
        return defaultBlockState().setValue(LEVEL, level);
    }
}
