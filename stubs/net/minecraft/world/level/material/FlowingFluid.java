/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");

    // Flowing states by amount (1 to 8), not falling and falling.
    private final FluidState[][] flowing = new FluidState[2][9];

    protected FlowingFluid(Identifier id, TagKey<Fluid> tag) {
        super(id, 8, Map.of(FALLING, false), Set.of(tag));
        for (int amount = 1; amount <= 8; amount++) {
            flowing[0][amount] = new FluidState(this, amount, Map.of(FALLING, false));
            flowing[1][amount] = new FluidState(this, amount, Map.of(FALLING, true));
        }
    }

    public FluidState getSource() {
        return defaultFluidState();
    }

    // The same state object for the same amount and falling flag.
    public FluidState getFlowing(int amount, boolean falling) {
        return flowing[falling ? 1 : 0][amount];
    }
}
