/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// Placed lit.
public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CampfireBlock(Properties properties) {
        // Only LIT is added, whereas Minecraft's campfire also has facing, signal fire and
        // waterlogged properties.
        super(properties.value(LIT, true));
    }
}
