/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Identifier.withDefaultNamespace("empty"), 0, Map.of(), Set.of());
    public static final FlowingFluid WATER = new FlowingFluid(Identifier.withDefaultNamespace("water"), FluidTags.WATER);
    public static final FlowingFluid LAVA = new FlowingFluid(Identifier.withDefaultNamespace("lava"), FluidTags.LAVA);

    private Fluids() {
    }
}
