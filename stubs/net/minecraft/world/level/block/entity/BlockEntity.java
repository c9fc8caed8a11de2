/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// Extra data kept for a block in the world, e.g. a furnace's contents; ticked with its level.
public abstract class BlockEntity {
    /**
     * Empty here; the game ticks block entities through BlockEntityTicker, not this method.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
    }
}
