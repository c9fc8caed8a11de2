/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

// Every block is registered under its id in BuiltInRegistries.BLOCK.
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block STONE = block("stone", MapColor.STONE, BlockTags.BASE_STONE_OVERWORLD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block GRASS_BLOCK = snowy("grass_block", MapColor.GRASS);
    public static final Block DIRT = block("dirt", MapColor.DIRT);
    public static final Block COARSE_DIRT = block("coarse_dirt", MapColor.DIRT);
    public static final Block PODZOL = snowy("podzol", MapColor.PODZOL);
    public static final Block MYCELIUM = snowy("mycelium", MapColor.COLOR_PURPLE);
    public static final Block ROOTED_DIRT = block("rooted_dirt", MapColor.DIRT);
    public static final Block MUD = register("mud", Block::new, Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).collision(0, 0, 0, 16, 14, 16));
    public static final Block FARMLAND = register("farmland", Block::new, Properties.of().mapColor(MapColor.DIRT).shape(0, 0, 0, 16, 15, 16));
    public static final Block MOSS_BLOCK = block("moss_block", MapColor.COLOR_GREEN);
    public static final Block GRAVEL = block("gravel", MapColor.STONE);
    public static final Block SAND = block("sand", MapColor.SAND, BlockTags.SAND);
    public static final Block RED_SAND = block("red_sand", MapColor.COLOR_ORANGE, BlockTags.SAND);
    public static final Block SANDSTONE = block("sandstone", MapColor.SAND, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block RED_SANDSTONE = block("red_sandstone", MapColor.COLOR_ORANGE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().mapColor(MapColor.SNOW).tags(BlockTags.SNOW));
    public static final Block SNOW_BLOCK = block("snow_block", MapColor.SNOW, BlockTags.SNOW);
    /**
     * Never collides in this stub, whereas Minecraft's powder snow does give collision to some
     * entities, such as falling blocks or those wearing leather boots.
     */
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().mapColor(MapColor.SNOW).tags(BlockTags.SNOW).noCollision());
    public static final LiquidBlock WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties),
            Properties.of().mapColor(MapColor.WATER).liquid(Fluids.WATER.defaultFluidState()));
    public static final LiquidBlock LAVA = register("lava", properties -> new LiquidBlock(Fluids.LAVA, properties),
            Properties.of().mapColor(MapColor.FIRE).liquid(Fluids.LAVA.defaultFluidState()).lightLevel(15));

    public static final Block OAK_LOG = log("oak_log", MapColor.WOOD);
    public static final Block SPRUCE_LOG = log("spruce_log", MapColor.PODZOL);
    public static final Block BIRCH_LOG = log("birch_log", MapColor.SAND);
    public static final Block JUNGLE_LOG = log("jungle_log", MapColor.DIRT);
    public static final Block ACACIA_LOG = log("acacia_log", MapColor.COLOR_ORANGE);
    public static final Block DARK_OAK_LOG = log("dark_oak_log", MapColor.COLOR_BROWN);
    public static final Block MANGROVE_LOG = log("mangrove_log", MapColor.COLOR_RED);
    public static final Block CHERRY_LOG = log("cherry_log", MapColor.TERRACOTTA_WHITE);
    public static final Block PALE_OAK_LOG = log("pale_oak_log", MapColor.QUARTZ);
    public static final Block OAK_LEAVES = leaves("oak_leaves", MapColor.PLANT);
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves", MapColor.PLANT);
    public static final Block BIRCH_LEAVES = leaves("birch_leaves", MapColor.PLANT);
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves", MapColor.PLANT);
    public static final Block ACACIA_LEAVES = leaves("acacia_leaves", MapColor.PLANT);
    public static final Block DARK_OAK_LEAVES = leaves("dark_oak_leaves", MapColor.PLANT);
    public static final Block MANGROVE_LEAVES = leaves("mangrove_leaves", MapColor.PLANT);
    public static final Block CHERRY_LEAVES = leaves("cherry_leaves", MapColor.COLOR_PINK, BlockTags.FLOWERS);
    public static final Block PALE_OAK_LEAVES = leaves("pale_oak_leaves", MapColor.COLOR_LIGHT_GREEN);

    public static final Block SHORT_GRASS = plant("short_grass", 2, 13);
    public static final Block FERN = plant("fern", 2, 13);
    public static final Block DANDELION = plant("dandelion", 5, 10, BlockTags.FLOWERS);
    public static final Block POPPY = plant("poppy", 5, 10, BlockTags.FLOWERS);
    public static final Block ALLIUM = plant("allium", 5, 10, BlockTags.FLOWERS);
    public static final Block AZURE_BLUET = plant("azure_bluet", 5, 10, BlockTags.FLOWERS);
    public static final Block OXEYE_DAISY = plant("oxeye_daisy", 5, 10, BlockTags.FLOWERS);
    public static final Block CORNFLOWER = plant("cornflower", 5, 10, BlockTags.FLOWERS);
    public static final Block DEAD_BUSH = plant("dead_bush", 2, 13);
    /**
     * Collision here reaches the full outline height, whereas Minecraft's cactus collision stops
     * one sixteenth lower, at 15.
     */
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().mapColor(MapColor.PLANT).shape(1, 0, 1, 15, 16, 15).noOcclusion());
    public static final Block TALL_GRASS = register("tall_grass", DoublePlantBlock::new, Properties.of().mapColor(MapColor.PLANT).shape(2, 0, 2, 14, 16, 14).noCollision());
    public static final Block LILY_PAD = register("lily_pad", LilyPadBlock::new, Properties.of().mapColor(MapColor.PLANT).shape(1, 0, 1, 15, 1.5, 15).noOcclusion());
    public static final Block SEAGRASS = register("seagrass", VegetationBlock::new,
            Properties.of().mapColor(MapColor.WATER).shape(2, 0, 2, 14, 12, 14).noCollision().fluid(Fluids.WATER.defaultFluidState()));
    public static final Block KELP_PLANT = register("kelp_plant", Block::new,
            Properties.of().mapColor(MapColor.WATER).noCollision().fluid(Fluids.WATER.defaultFluidState()));
    /**
     * This vine fills the whole block outline, whereas Minecraft's vine is thin plates on the
     * faces it clings to.
     */
    public static final Block VINE = hanging("vine", 0, 16);
    public static final Block CAVE_VINES = hanging("cave_vines", 1, 16);
    public static final Block CAVE_VINES_PLANT = hanging("cave_vines_plant", 1, 16);
    public static final Block WEEPING_VINES = hanging("weeping_vines", 4, 7);
    public static final Block WEEPING_VINES_PLANT = hanging("weeping_vines_plant", 1, 16);
    public static final Block HANGING_ROOTS = hanging("hanging_roots", 2, 6);
    public static final Block PALE_HANGING_MOSS = hanging("pale_hanging_moss", 1, 16);

    public static final Block TORCH = register("torch", Block::new, Properties.of().shape(6, 0, 6, 10, 10, 10).noCollision().lightLevel(14));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new,
            Properties.of().mapColor(MapColor.PODZOL).shape(0, 0, 0, 16, 7, 16).noOcclusion().lightLevel(15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new,
            Properties.of().mapColor(MapColor.PODZOL).shape(0, 0, 0, 16, 7, 16).noOcclusion().lightLevel(10));
    public static final Block FURNACE = register("furnace", properties -> new AbstractFurnaceBlock(properties) { },
            Properties.of().mapColor(MapColor.STONE).tags(BlockTags.MINEABLE_WITH_PICKAXE).lightLevel(13));
    public static final Block GLOWSTONE = register("glowstone", Block::new, Properties.of().mapColor(MapColor.SAND).lightLevel(15));
    /**
     * Always the lone post, since the stub has no connection properties, whereas Minecraft's fence
     * grows arms toward its neighbours.
     */
    public static final Block OAK_FENCE = register("oak_fence", Block::new,
            Properties.of().mapColor(MapColor.WOOD).shape(6, 0, 6, 10, 16, 10).collision(6, 0, 6, 10, 24, 10));
    /**
     * Always a bottom half, since the stub has no slab type property, so there is no top or double
     * slab as in Minecraft.
     */
    public static final Block SPRUCE_SLAB = register("spruce_slab", Block::new, Properties.of().mapColor(MapColor.PODZOL).shape(0, 0, 0, 16, 8, 16));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", Block::new,
            Properties.of().mapColor(MapColor.STONE).tags(BlockTags.MINEABLE_WITH_PICKAXE).shape(1, 0, 1, 15, 1, 15).noCollision());
    public static final Colored CONCRETE = new Colored(block("black_concrete", MapColor.COLOR_BLACK, BlockTags.MINEABLE_WITH_PICKAXE));

    public static final Block GOLD_ORE = block("gold_ore", MapColor.STONE, BlockTags.GOLD_ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DIAMOND_ORE = block("diamond_ore", MapColor.STONE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore", MapColor.DEEPSLATE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block EMERALD_ORE = block("emerald_ore", MapColor.STONE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_EMERALD_ORE = block("deepslate_emerald_ore", MapColor.DEEPSLATE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block LAPIS_ORE = block("lapis_ore", MapColor.STONE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_LAPIS_ORE = block("deepslate_lapis_ore", MapColor.DEEPSLATE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block GOLD_BLOCK = block("gold_block", MapColor.GOLD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block RAW_GOLD_BLOCK = block("raw_gold_block", MapColor.GOLD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DIAMOND_BLOCK = block("diamond_block", MapColor.DIAMOND, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block EMERALD_BLOCK = block("emerald_block", MapColor.EMERALD, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block LAPIS_BLOCK = block("lapis_block", MapColor.LAPIS, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block AMETHYST_BLOCK = block("amethyst_block", MapColor.COLOR_PURPLE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block BUDDING_AMETHYST = block("budding_amethyst", MapColor.COLOR_PURPLE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block AMETHYST_CLUSTER = crystal("amethyst_cluster", 7, 5);
    public static final Block LARGE_AMETHYST_BUD = crystal("large_amethyst_bud", 5, 4);
    public static final Block MEDIUM_AMETHYST_BUD = crystal("medium_amethyst_bud", 4, 2);

    private Blocks() {
    }

    // The dyed variants of a block; only black is in use.
    public record Colored(Block black) {
    }

    /**
     * A block carries only the tags passed here, so many are absent that Minecraft gives, such as
     * LOGS and MINEABLE_WITH_AXE on logs or DIAMOND_ORES on diamond ore.
     */
    @SafeVarargs
    private static Block block(String name, MapColor color, TagKey<Block>... tags) {
        return register(name, Block::new, Properties.of().mapColor(color).tags(tags));
    }

    // Ground blocks that turn snowy under snow.
    private static Block snowy(String name, MapColor color) {
        return register(name, Block::new, Properties.of().mapColor(color).value(BlockStateProperties.SNOWY, false));
    }

    /**
     * One map color whatever the axis, whereas Minecraft's logs show one color on their ends and
     * another on the bark.
     */
    private static Block log(String name, MapColor color) {
        return register(name, RotatedPillarBlock::new, Properties.of().mapColor(color));
    }

    @SafeVarargs
    private static Block leaves(String name, MapColor color, TagKey<Block>... tags) {
        return register(name, LeavesBlock::new, Properties.of().mapColor(color).tags(BlockTags.LEAVES).tags(tags).noOcclusion());
    }

    // A plant standing in the middle of its block, without collision (sizes in sixteenths).
    @SafeVarargs
    private static Block plant(String name, int inset, int height, TagKey<Block>... tags) {
        return register(name, VegetationBlock::new,
                Properties.of().mapColor(MapColor.PLANT).tags(tags).shape(inset, 0, inset, 16 - inset, height, 16 - inset).noCollision());
    }

    // Hangs from the top of its block, without collision (sizes in sixteenths).
    private static Block hanging(String name, int inset, int length) {
        return register(name, Block::new,
                Properties.of().mapColor(MapColor.PLANT).shape(inset, 16 - length, inset, 16 - inset, 16, 16 - inset).noCollision());
    }

    /**
     * Always points up with an upright shape, since the stub has no facing property, whereas
     * Minecraft's amethyst buds and clusters grow on any face.
     */
    private static Block crystal(String name, int height, int light) {
        return register(name, Block::new, Properties.of().mapColor(MapColor.COLOR_PURPLE).tags(BlockTags.MINEABLE_WITH_PICKAXE)
                .shape(3, 0, 3, 13, height, 13).noOcclusion().lightLevel(light));
    }

    private static <B extends Block> B register(String name, Function<Properties, B> factory, Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(id)));
    }
}
