/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.entity;

// Extra data kept for a block in the world, e.g. a furnace's contents.
public abstract class BlockEntity {
}
