/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

// One to eight layers of snow, two sixteenths each; the collision box is one layer lower.
public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock(Properties properties) {
        super(properties.value(LAYERS, 1));
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return box(0, 0, 0, 16, state.getValue(LAYERS) * 2, 16);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return box(0, 0, 0, 16, (state.getValue(LAYERS) - 1) * 2, 16);
    }
}
