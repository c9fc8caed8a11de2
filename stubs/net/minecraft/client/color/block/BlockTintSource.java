/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.color.block;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Supplies a block's tint colour (0xRRGGBB) at a position. */
public interface BlockTintSource {
    int colorInWorld(BlockState state, ClientLevel level, BlockPos pos);
}
