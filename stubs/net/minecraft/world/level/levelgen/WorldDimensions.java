/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.world.level.dimension.DimensionType;

public record WorldDimensions(List<DimensionType> dimensions) {
}
