/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

// Slot 0 is the input, 1 the fuel, 2 the result. When the last fuel item has burnt out and there is something to
// smelt, the next fuel item is burnt; while it burns the input cooks, one item turning into its result every
// COOK_TIME ticks. The block is lit while the fuel burns.
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    private static final int COOK_TIME = 200;
    /**
     * Only coal burns and only raw iron smelts in this stub, whereas Minecraft reads its many
     * fuels and smelting recipes from game data.
     */
    private static final Map<Item, Integer> BURN_TIMES = Map.of(Items.COAL, 1600);
    private static final Map<Item, Item> RESULTS = Map.of(Items.RAW_IRON, Items.IRON_INGOT);
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private int litTime;
    private int cookingProgress;

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void tick(Level level, BlockPos pos, BlockState state) {
        boolean wasLit = litTime > 0;
        if (litTime > 0) litTime--;
        Item result = RESULTS.get(items[0].getItem());
        boolean fits = result != null && (items[2].isEmpty() || items[2].getItem() == result && items[2].getCount() < 64);
        if (litTime == 0 && fits && BURN_TIMES.containsKey(items[1].getItem())) {
            litTime = BURN_TIMES.get(items[1].getItem());
            items[1] = items[1].copyWithCount(items[1].getCount() - 1);
        }
        if (litTime > 0 && fits) {
            if (++cookingProgress == COOK_TIME) {
                cookingProgress = 0;
                items[0] = items[0].copyWithCount(items[0].getCount() - 1);
                items[2] = new ItemStack(result, items[2].getCount() + 1);
            }
        } else {
            // Progress drops to zero at once here, whereas Minecraft's furnace, once its fuel is
            // gone, lets progress fall back two ticks at a time.
            cookingProgress = 0;
        }
        if (wasLit != litTime > 0) level.setBlockAndUpdate(pos, state.setValue(AbstractFurnaceBlock.LIT, litTime > 0));
    }
}
