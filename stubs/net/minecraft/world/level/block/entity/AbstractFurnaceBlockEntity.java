/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.entity;

import net.minecraft.world.item.ItemStack;

// Slot 0 is the input, 1 the fuel, 2 the result.
public abstract class AbstractFurnaceBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[3];

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
