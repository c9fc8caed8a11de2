/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

// Plants that stand on the ground: flowers, grass, ferns, lily pads, ...
public class VegetationBlock extends Block {
    public VegetationBlock(Properties properties) {
        super(properties);
    }
}
