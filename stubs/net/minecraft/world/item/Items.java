/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air");
    public static final Item COAL = new Item("coal");
    public static final Item ELYTRA = new Item("elytra");
    public static final Item IRON_INGOT = new Item("iron_ingot");
    public static final Item RAW_IRON = new Item("raw_iron");
}
