/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

public record DimensionType(boolean hasSkyLight, boolean hasFixedTime, int minY, int height,
                            Optional<Holder<WorldClock>> defaultClock) {
}
