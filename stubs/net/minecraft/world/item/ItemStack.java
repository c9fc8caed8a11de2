/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
