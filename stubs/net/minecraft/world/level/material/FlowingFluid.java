/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");

    protected FlowingFluid(Identifier id, TagKey<Fluid> tag) {
        super(id, 8, Map.of(FALLING, false), Set.of(tag));
    }
}
