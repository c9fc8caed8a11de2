/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.levelgen.presets;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {
    }

    // The normal preset: one overworld-like dimension with sky light and a day cycle.
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new WorldDimensions(List.of(new DimensionType(true, false, -64, 384, Optional.empty())));
    }
}
