/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

public class LilyPadBlock extends VegetationBlock {
    public LilyPadBlock(Properties properties) {
        super(properties);
    }
}
