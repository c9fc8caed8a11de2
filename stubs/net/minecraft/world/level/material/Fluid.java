/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.Property;

public class Fluid {
    private final Identifier id;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    protected Fluid(Identifier id, int amount, Map<Property<?>, Comparable<?>> values, Set<TagKey<Fluid>> tags) {
        this.id = id;
        this.tags = Set.copyOf(tags);
        this.defaultState = new FluidState(this, amount, values);
    }

    // The still (source) state of this fluid.
    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return "Fluid{" + id + "}";
    }
}
