/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    // Persistent leaves (placed by hand) never decay.
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(Properties properties) {
        // No DISTANCE or WATERLOGGED property here, unlike Minecraft's leaves.
        super(properties.value(PERSISTENT, false));
    }
}
