/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// Placed unlit; lit while it burns.
public abstract class AbstractFurnaceBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    protected AbstractFurnaceBlock(Properties properties) {
        super(properties.value(LIT, false));
    }
}
