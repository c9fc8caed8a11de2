/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.state.properties;

/**
 * Lacks the game's serialized names.
 */
public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
