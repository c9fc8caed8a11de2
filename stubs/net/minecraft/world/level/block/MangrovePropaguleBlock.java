/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MangrovePropaguleBlock extends VegetationBlock {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    public MangrovePropaguleBlock(Properties properties) {
        super(properties.value(HANGING, false));
    }
}
