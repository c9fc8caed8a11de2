/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.levelgen.presets;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private static final Holder<WorldClock> OVERWORLD_CLOCK = new Holder<>(
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock")),
                    Identifier.withDefaultNamespace("overworld")), new WorldClock("overworld"), Set.of());

    private WorldPresets() {
    }

    // The normal preset: one overworld-like dimension with sky light and the day clock.
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new WorldDimensions(List.of(new DimensionType(true, false, -64, 384, Optional.of(OVERWORLD_CLOCK))));
    }
}
