/*
 * Sorts block states into sway kinds from the config and encodes each kind into the alpha byte of
 * a vertex colour. kind() picks the kind. alpha() turns a kind plus the vertex height within its
 * block into an alpha value. withAlpha() writes that value into a packed ARGB colour. Block ids
 * from the configured extra list are resolved into an identity set, which is rebuilt only when the
 * list text changes.
 */
package dev.norvatec.livinghorizons.client.sway;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LilyPadBlock;
import net.minecraft.world.level.block.MangrovePropaguleBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class SwayMarker {
    public static final int NONE = -1;

    /** alpha of a plant at its root; lowered by up to 7 with height */
    private static final int PLANT_BASE = 254;

    /** the same, when wind gusts are on */
    private static final int GUST_PLANT_BASE = 239;

    /** marks a leaf block */
    private static final int LEAVES = 246;

    private static final int WALL_VINE = 245;

    private static final int HANGING = 244;

    /** marks a lily pad */
    private static final int LILY_PAD = 243;

    /** set while a shader pack is active; turns all sway off */
    public static volatile boolean shaderPackActive;

    private SwayMarker() {
    }

    /**
     * The checks run in a fixed order and the first match wins: vines, hanging plants and lily
     * pads come before other plants, and the configured extra list comes before the leaves tag, so
     * a leaf block named in that list sways as a plant. Returns NONE while a shader pack is active
     * or the mod is off. Plants get 0, 1 or 2 (whole, lower half, upper half).
     */
    public static int kind(BlockState state) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (shaderPackActive || !cfg.enabled) {
            return NONE;
        }
        Block block = state.getBlock();

        if (cfg.leavesSway && block == Blocks.VINE) {
            return 4;
        }
        if (cfg.leavesSway && isHanging(block)) {
            return 5;
        }
        if (cfg.plantSway && block instanceof LilyPadBlock) {
            return 6;
        }

        // vanilla plants, except lily pads and hanging propagules
        if (cfg.plantSway && block instanceof VegetationBlock
                && !(block instanceof LilyPadBlock)
                && !(block instanceof MangrovePropaguleBlock && state.getValue(MangrovePropaguleBlock.HANGING))) {
            // double plants: the lower half is the stalk, the upper half swings further
            if (block instanceof DoublePlantBlock) {
                return state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER ? 2 : 1;
            }
            return 0;
        }


        if (cfg.plantSway && extra(block, cfg.swayBlocks)) {
            // Any configured block with a double-plant half property is split the same way as
            // vanilla double plants.
            if (state.hasProperty(DoublePlantBlock.HALF)) {
                return state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER ? 2 : 1;
            }
            return 0;
        }

        if (cfg.leavesSway && state.is(BlockTags.LEAVES)) {
            return 3;
        }
        return NONE;
    }

    private static volatile Set<Block> extraBlocks = Collections.emptySet();
    private static volatile String extraText = "";

    /** rebuilt whenever the configured text changes, so editing the list applies without leaving the world */
    private static boolean extra(Block block, String text) {
        if (text.isEmpty()) {
            return false;
        }
        // This is an unsynchronised fast path; rebuildExtra checks again under the lock, so two
        // threads that see a new text build the set only once.
        if (!text.equals(extraText)) {
            rebuildExtra(text);
        }
        return extraBlocks.contains(block);
    }

    private static synchronized void rebuildExtra(String text) {
        if (text.equals(extraText)) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            // Entries are trimmed and lower-cased and blanks are dropped, so "Minecraft:Fern, ,"
            // yields only minecraft:fern.
            String id = part.trim().toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        Set<Block> blocks = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Block block : BuiltInRegistries.BLOCK) {
            if (matches(ids, BuiltInRegistries.BLOCK.getKey(block).toString())) {
                blocks.add(block);
            }
        }
        // The set is published before the text, so a thread that sees the new text through the
        // volatile read also sees its set.
        extraBlocks = blocks;
        extraText = text;
    }

    /** a trailing star matches any id with that prefix, anything else must match exactly */
    private static boolean matches(List<String> ids, String id) {
        for (String pattern : ids) {
            // A trailing star matches by prefix: "minecraft:tall*" matches minecraft:tall_grass,
            // and a lone "*" matches every id.
            if (pattern.endsWith("*")
                    ? id.startsWith(pattern.substring(0, pattern.length() - 1))
                    : id.equals(pattern)) {
                return true;
            }
        }
        return false;
    }


    public static int alpha(int kind, float localY) {
        if (kind == 3) {
            return LEAVES;
        }
        if (kind == 4) {
            return WALL_VINE;
        }
        if (kind == 5) {
            return HANGING;
        }
        if (kind == 6) {
            return LILY_PAD;
        }
        // localY is clamped to 0..1. The lower half spans f 0 to 0.5 and the upper half spans 0.5
        // to 1, so a double plant's offset keeps rising through both blocks. Plant alphas run 247
        // to 254, or 232 to 239 with gusts, which stays clear of the fixed markers 243 to 246.
        // Example: kind 2 at localY 0.6 gives f = 0.8 and round(5.6) = 6, so 248, or 233 with
        // gusts.
        float height = Math.max(0.0f, Math.min(1.0f, localY));
        float f;
        switch (kind) {
            case 1:
                f = height * 0.5f;
                break;
            case 2:
                f = 0.5f + height * 0.5f;
                break;
            default:
                f = height;
                break;
        }
        return (LivingHorizonsConfig.get().windGusts ? GUST_PLANT_BASE : PLANT_BASE) - Math.round(f * 7.0f);
    }

    /** hanging plants, matched by block identity */
    private static boolean isHanging(Block block) {
        return block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT
                || block == Blocks.WEEPING_VINES || block == Blocks.WEEPING_VINES_PLANT
                || block == Blocks.HANGING_ROOTS || block == Blocks.PALE_HANGING_MOSS;
    }

    public static int withAlpha(int argb, int alpha) {
        // Keeps the RGB bytes and replaces the top byte: 0xFF336699 with alpha 246 (0xF6) gives
        // 0xF6336699.
        return (argb & 0x00FFFFFF) | (alpha << 24);
    }
}
