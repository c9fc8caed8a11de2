/*
 * Maps a block state to an RGB tint by checking its ore-dictionary names against a fixed material
 * list. Each answer is remembered in an identity cache, so the dictionary is queried once per
 * state; 0 means no match.
 */
package dev.norvatec.livinghorizons.client.life;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;

/**
 * The ore's material as an RGB color, used to tint its glint.
 *
 * Resolution goes through the ore dictionary ("ore" or "block" plus a known
 * material) and is cached per block state; 0 means no known material.
 */
final class OreGlints
{
    /** Parallel to COLORS. */
    private static final String[] MATERIALS =
            {"Diamond", "Emerald", "Gold", "Lapis", "Amethyst", "Ruby", "Sapphire", "Peridot", "Topaz", "Silver", "Platinum"};
    private static final int[] COLORS =
            {0xB0FFFF, 0xA0FFB4, 0xFFE880, 0xA8B8FF, 0xE2B0FF, 0xFF8C9C, 0x8CA8FF, 0xC4FF8C, 0xFFD08C, 0xE8F0FF, 0xE0F8FF};

    /**
     * Keyed by instance identity; misses are stored as 0 too, so unknown states are not looked up
     * again.
     */
    private static final Map<IBlockState, Integer> CACHE = new IdentityHashMap<>();

    private OreGlints()
    {
    }

    static int color(IBlockState state)
    {
        Integer color = CACHE.get(state);
        if (color == null)
        {
            color = lookup(state);
            CACHE.put(state, color);
        }

        return color;
    }

    private static int lookup(IBlockState state)
    {
        Block block = state.func_177230_c();
        Item item = Item.func_150898_a(block);
        if (item == Items.field_190931_a)
        {
            return 0;
        }

        // The metadata taken from the state picks the variant, so different variants of one block
        // can get different colors.
        ItemStack stack = new ItemStack(item, 1, block.func_176201_c(state));
        for (int id : OreDictionary.getOreIDs(stack))
        {
            String name = OreDictionary.getOreName(id);
            for (int i = 0; i < MATERIALS.length; i++)
            {
                // First match wins, in dictionary-id order and then list order; for example,
                // oreRuby matches index 5 and returns 0xFF8C9C.
                if (name.equals("ore" + MATERIALS[i]) || name.equals("block" + MATERIALS[i]))
                {
                    return COLORS[i];
                }
            }
        }

        return 0;
    }
}
