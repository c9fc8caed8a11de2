package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.Gusts;
import dev.norvatec.livinghorizons.client.tree.TreeTwigs;
import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Block-attached and weather ambience: embers over campfires, smoke over lit furnaces,
 * steam off lava near water or rain, glints off crystals and ores; wind-shaken leaf fall,
 * streaks of blown snow/sand, wet mobs dripping; swamp bubbles; elytra fliers trailing
 * contrail motes.
 *
 * The world is scanned incrementally — one x-slice per call — into a double-buffered
 * pass of source pools; emission reads the last complete pass, not the world.
 */
final class Details {

    /** Scan box half-edge: a 33x17x33 box around the camera, swept one x-slice per call. */
    private static final int RANGE = 16;
    /**
     * Vertical half-height: 17 layers around the camera.
     */
    private static final int DEPTH = 8;

    /** Pool sizes — reservoir-capped so large worlds stay bounded and emission stays even. */
    private static final int MAX_SOURCES = 96;

    /** Wetness in ticks after leaving water; rain keeps a mob at least half as wet. */
    private static final int WET_TICKS = 120;

    /** Dry/dead leaf tints mixed into some falling leaves. */
	private static final int[] DRY_LEAVES = {
		0xc9a23c, 0xc4742e, 0x9a6434, 0xb8b04a
	};

	/**
	 * POS and PROBE are shared scratch positions overwritten by every method, so a value set in
	 * one is valid only until the next set.
	 */
	private static final RandomSource RANDOM = RandomSource.create();
	private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
	private static final BlockPos.MutableBlockPos PROBE = new BlockPos.MutableBlockPos();

    /** Entity id -> ticks of wetness left (entries are removed once they run out). */
    private static final Map<Integer, Integer> WET = new HashMap<>();

    /** Leaf block -> its block sprite, resolved once per block. */
    private static final Map<Block, TextureAtlasSprite> LEAF_SPRITES = new HashMap<>();

	private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * One full scan pass of block-attached sources. Reservoir-capped (a uniform random
     * sample of arbitrary size) and double-buffered, so emission reads a complete
     * previous pass while the current one fills.
     */
	private static final class Pass {

	    /** One pooled source set of packed block positions. */
	    static final class Sources {
    		final long[] pos = new long[MAX_SOURCES];
    		int size, seen;

    		void add(long packed) {
    			// Reservoir sampling: the first 96 sources fill the pool, and after that the n-th
    			// source overwrites a random slot with probability 96/n (the 200th has a 96/200
    			// chance). Every scanned source ends up equally likely to be kept, however many
    			// there are.
    			if (++seen <= MAX_SOURCES) pos[size++] = packed;
    			else { int i = RANDOM.nextInt(seen); if (i < MAX_SOURCES) pos[i] = packed; }
    		}

    		/**
    		 * Throws when size is 0, because nextInt(0) rejects a zero bound, so callers must
    		 * check size > 0 first. Picks are with replacement, so one source can be drawn several
    		 * times in a tick.
    		 */
    		long pick() { return pos[RANDOM.nextInt(size)]; }
    	}

    	final Sources fires = new Sources();
    	final Sources soulFires = new Sources();
    	final Sources furnaces = new Sources();
    	final Sources lava = new Sources();
    	final Sources glints = new Sources();

    	/**
    	 * Resetting size and seen is enough, because nothing past size is ever read.
    	 */
    	void clear() { for (Sources s : new Sources[] { fires, soulFires, furnaces, lava, glints }) { s.seen = 0; s.size = 0; } }
    }

    private static Pass building = new Pass();
    private static Pass found = new Pass();
    private static int slice;

    private Details() {}

    static void clear() {
        building.clear();
        found.clear();
        slice = 0;
        WET.clear();
        LEAF_SPRITES.clear();
    }

    /** Live pool sizes, for the debug overlay. */
	static String debug() {
	    return "fires=" + found.fires.size + " furnaces=" + found.furnaces.size
	        + " lava=" + found.lava.size + " glints=" + found.glints.size
	        + " wet=" + WET.size();
	}

	static void tick(ClientLevel level, Minecraft mc, LivingHorizonsConfig cfg, Vec3 camera, float budget, boolean cycle) {
        // Scanning stops while all three options are off, and the last published pass is kept as
        // it was.
        if (cfg.fireEmbers || cfg.lavaSteam || cfg.crystalGlints) {
            scan(level, BlockPos.containing(camera));
            fromBlocks(level, cfg, budget);
        }
        if (cfg.fallingLeaves && cycle) leaves(level, camera, budget, cfg);
        if (cfg.windStreaks && cycle && AmbientLife.day) streaks(level, camera, budget, cfg);
        // Cleared when disabled, so stale wetness doesn't resume once the option comes back on.
        if (cfg.wetDrips) drips(level, mc, camera); else WET.clear();
        if (cfg.swampBubbles) bubbles(level, camera, budget);
        // Same for trails: stale tips would otherwise bridge a long gap when trails are
        // re-enabled.
        if (cfg.elytraTrails) trails(level, camera); else CONTRAILS.clear();
    }

    /** Covers one x-slice of the scan box — a full pass every 33 calls. */
    private static void scan(ClientLevel level, BlockPos centre) {
        // The cache is keyed by BlockState identity and reset whenever a different level object
        // shows up.
        if (level != glintLevel) { glintLevel = level; MODDED_GLINTS.clear(); }
        final boolean raining = level.isRaining();
        // With slice going 0..32, the x-slice covers centre - 16 through centre + 16.
        final int boxX = centre.getX() - RANGE + slice;
        for (int z = centre.getZ() - RANGE; z <= centre.getZ() + RANGE; z++) {
            // Columns in unloaded chunks are skipped and add nothing to the pass.
            if (!level.hasChunk(boxX >> 4, z >> 4)) continue;
            for (int y = centre.getY() - DEPTH; y <= centre.getY() + DEPTH; y++) {
                BlockState state = level.getBlockState(POS.set(boxX, y, z));
                if (!state.isAir()) classify(level, state, POS, raining);
            }
        }

        // The slice runs 0..32, which is 33 calls per pass. The finished buffer becomes the one
        // emission reads, and the old one is cleared and reused for filling. The camera can move
        // mid-pass, so one pass may mix slices taken around different centres.
        if (++slice > RANGE * 2) { // complete: publish the fresh pass, start the next one
            slice = 0;
            Pass done = building;
            building = found;
            found = done;
            building.clear();
        }
    }

    private static void classify(ClientLevel level, BlockState state, BlockPos pos, boolean raining) {
        // Flags are read per block, so a disabled effect adds no sources even while the scan runs
        // for another.
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (cfg.fireEmbers && state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT)) {
            (state.is(Blocks.SOUL_CAMPFIRE) ? building.soulFires : building.fires).add(pos.asLong());
        } else if (cfg.fireEmbers && state.getBlock() instanceof AbstractFurnaceBlock && state.getValue(AbstractFurnaceBlock.LIT)) {
            // only with open air above: smoke rises from the top
            if (level.getBlockState(PROBE.set(pos.getX(), pos.getY() + 1, pos.getZ())).isAir()) building.furnaces.add(pos.asLong());
        } else if (cfg.lavaSteam && state.getFluidState().is(FluidTags.LAVA)) {
            // Steam needs air directly above the lava and either nearby water or rain.
            if (level.getBlockState(PROBE.set(pos.getX(), pos.getY() + 1, pos.getZ())).isAir() && hotSpot(level, pos, raining)) {
                building.lava.add(pos.asLong());
            }
        } else if (cfg.crystalGlints && glintColor(state) != 0) {
            building.glints.add(pos.asLong());
        }
    }

    /**
     * Lava-steam eligibility: only where water is near (within Manhattan 2 on the
     * lava's own level) or where rain hits it.
     */
    private static boolean hotSpot(ClientLevel level, BlockPos lava, boolean raining) {
        int bx = lava.getX(), by = lava.getY(), bz = lava.getZ();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Manhattan distance of at most 2, excluding the centre: 12 positions on the
                // lava's level.
                if (Math.abs(dx) + Math.abs(dz) > 2 || (dx == 0 && dz == 0)) continue;
                if (level.getFluidState(PROBE.set(bx + dx, by, bz + dz)).is(FluidTags.WATER)) return true;
            }
        }
        // Checks rain at the block above the lava.
        return raining && level.isRainingAt(PROBE.set(bx, by + 1, bz));
    }

    /** Packed RGB glint tint for a sparkle-worthy block, or 0 for nothing. */
    private static int glintColor(BlockState state) {
        if (state.is(Blocks.AMETHYST_CLUSTER)
            || state.is(Blocks.LARGE_AMETHYST_BUD)
            || state.is(Blocks.MEDIUM_AMETHYST_BUD)
            || state.is(Blocks.BUDDING_AMETHYST)
            || state.is(Blocks.AMETHYST_BLOCK)) {
            return 0xe2b0ff;
        } else if (state.is(Blocks.DIAMOND_ORE)
                   || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                   || state.is(Blocks.DIAMOND_BLOCK)) {
            return 0xb0ffff;
        } else if (state.is(Blocks.EMERALD_ORE)
                   || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                   || state.is(Blocks.EMERALD_BLOCK)) {
            return 0xa0ffb4;
        } else if (state.is(Blocks.GOLD_BLOCK)
                   || state.is(Blocks.RAW_GOLD_BLOCK)
                   || state.is(BlockTags.GOLD_ORES)) {
            return 0xffe880;
        } else if (state.is(Blocks.LAPIS_ORE)
                   || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                   || state.is(Blocks.LAPIS_BLOCK)) {
            return 0xa8b8ff;
        } else {
            // Misses are cached too (as 0), so each unknown state is tag-checked once per level.
            return MODDED_GLINTS.computeIfAbsent(state, Details::moddedGlint);
        }
    }

    // --- modded sparkle sources (ores/gems from other mods) ---

    /** Material names looked up in common ore and storage-block tags. */
    private static final String[] MATERIALS = {
        "diamond", "emerald", "gold", "lapis",
        "amethyst", "ruby", "sapphire", "peridot", "topaz", "silver", "platinum"
    };

    /**
     * Parallel to MATERIALS by index, so both arrays must keep the same length and order.
     */
    private static final int[] MATERIAL_COLORS = {
        0xb0ffff, 0xa0ffb4, 0xffe880, 0xa8b8ff,
        0xe2b0ff, 0xff8c9c, 0x8ca8ff, 0xc4ff8c, 0xffd08c, 0xe8f0ff, 0xe0f8ff
    };

    /** Cached tag lookup result per block state; cleared when the level changes. */
    private static final Map<BlockState, Integer> MODDED_GLINTS = new IdentityHashMap<>();
    private static ClientLevel glintLevel;

    /**
     * Modded ore/storage detection via common material names and their tag
     * conventions (c:/forge: ores & storage blocks, and *_ores/*_blocks tags).
     */
    private static int moddedGlint(BlockState state) {
        if (materialTags == null) materialTags = materialTags();
        for (int i = 0; i < MATERIALS.length; i++) {
            // The first material in MATERIALS order with a matching tag wins.
            for (TagKey<Block> tag : materialTags[i]) if (state.is(tag)) return MATERIAL_COLORS[i];
        }
        return 0;
    }

    private static TagKey<Block>[][] materialTags;

    @SuppressWarnings("unchecked")
    private static TagKey<Block>[][] materialTags() {
        // 11 materials times 6 candidate tags each, built once and reused for every level.
        TagKey<Block>[][] all = new TagKey[MATERIALS.length][];
        for (int i = 0; i < MATERIALS.length; i++) {
            String m = MATERIALS[i];
            all[i] = new TagKey[] {
                blockTag("c", "ores/" + m),
                blockTag("c", "storage_blocks/" + m),
                blockTag("c", m + "_ores"),
                blockTag("c", m + "_blocks"),
                blockTag("forge", "ores/" + m),
                blockTag("forge", "storage_blocks/" + m),
            };
        }
        return all;
    }

    private static TagKey<Block> blockTag(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace, path));
    }

    // --- per-tick emission from the scanned pools ---

    private static void fromBlocks(ClientLevel level, LivingHorizonsConfig cfg, float budget) {
        if (cfg.fireEmbers) {
            embers(level, found.fires, false, budget);
            embers(level, found.soulFires, true, budget);
            for (int i = 0; i < found.furnaces.size; i++) {
                // The pass can be up to 33 calls old, so the furnace is rechecked for being lit
                // before smoking.
                if (RANDOM.nextFloat() < 0.06f && AmbientLife.hasRoom(AmbientLife.Kind.SMOKE)) {
                    POS.set(found.furnaces.pos[i]);
                    BlockState state = level.getBlockState(POS);
                    if (state.getBlock() instanceof AbstractFurnaceBlock && state.getValue(AbstractFurnaceBlock.LIT)) {
                        AmbientLife.add(PuffParticle.smoke(level, POS.getX() + 0.3 + RANDOM.nextDouble() * 0.4, POS.getY() + 1.05, POS.getZ() + 0.3 + RANDOM.nextDouble() * 0.4));
                    }
                }
            }
        }

        if (cfg.lavaSteam && found.lava.size > 0) {
            // At budget 1 this gives min(size, 4) tries, each with a 35% chance.
            int tries = Math.min(found.lava.size, 1 + Math.round(3 * budget));
            for (int i = 0; i < tries && AmbientLife.hasRoom(AmbientLife.Kind.STEAM); i++) {
                POS.set(found.lava.pick()); // recheck cheaply at read time
                if (RANDOM.nextFloat() < 0.35f && level.getFluidState(POS).is(FluidTags.LAVA)) {
                    AmbientLife.add(PuffParticle.steam(level, POS.getX() + RANDOM.nextDouble(), POS.getY() + 0.95, POS.getZ() + RANDOM.nextDouble()));
                }
            }
        }

        if (cfg.crystalGlints && found.glints.size > 0) {
            // At budget 1 this gives min(size, 6) tries, each with a 30% chance.
            int tries = Math.min(found.glints.size, 2 + Math.round(4 * budget));
            for (int i = 0; i < tries && AmbientLife.hasRoom(AmbientLife.Kind.GLINT); i++) {
                if (RANDOM.nextFloat() < 0.3f) glint(level, POS.set(found.glints.pick()));
            }
        }
    }

    private static void embers(ClientLevel level, Pass.Sources fires, boolean soul, float budget) {
        for (int i = 0; i < fires.size; i++) {
            // Each campfire has a 0.35 × budget chance per call, so 35% at budget 1.
            if (RANDOM.nextFloat() > 0.35f * budget || !AmbientLife.hasRoom(AmbientLife.Kind.EMBER)) continue;
            POS.set(fires.pos[i]); // pick lazily: only the few spawning pay the lookups
            BlockState state = level.getBlockState(POS);
            if (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT)) {
                AmbientLife.add(new EmberParticle(level,
                    POS.getX() + 0.25 + RANDOM.nextDouble() * 0.5, POS.getY() + 0.45, POS.getZ() + 0.25 + RANDOM.nextDouble() * 0.5, soul));
            }
        }
    }

    /** A sparkle seeded on a random exposed face of a scanned sparkle-worthy block. */
    private static void glint(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        int color = glintColor(state); // re-resolve: the block might have changed since the scan
        if (color == 0) return;
        // One of the six faces is picked at random, so a full block with only one exposed face
        // sparkles on about one call in six.
        Direction face = DIRECTIONS[RANDOM.nextInt(DIRECTIONS.length)];
        boolean full = state.isCollisionShapeFullBlock(level, pos);
        PROBE.set(pos.getX() + face.getStepX(), pos.getY() + face.getStepY(), pos.getZ() + face.getStepZ());
        if (full && !level.getBlockState(PROBE).isAir()) return; // full blocks only on the exposed face
        if (!full) PROBE.set(pos); // crystals sparkle from inside their own space

        int block = level.getBrightness(LightLayer.BLOCK, PROBE);
        int sky = level.getBrightness(LightLayer.SKY, PROBE);
        // Needs block light of at least 5, or daytime with sky light of at least 10.
        if (block < 5 && (!AmbientLife.day || sky < 10)) return; // needs some light to flash

        double x, y, z;
        if (full) {
            double u = (RANDOM.nextDouble() - 0.5) * 0.8;
            double v = (RANDOM.nextDouble() - 0.5) * 0.8;
            // The 0.52 offset puts the sparkle just outside the chosen face. The two axes lying in
            // that face get jitter of ±0.4, and the axis along the face normal gets none.
            x = pos.getX() + 0.5 + face.getStepX() * 0.52 + (face.getStepX() == 0 ? u : 0);
            y = pos.getY() + 0.5 + face.getStepY() * 0.52 + (face.getStepY() == 0 ? (face.getStepX() == 0 ? v : u) : 0);
            z = pos.getZ() + 0.5 + face.getStepZ() * 0.52 + (face.getStepZ() == 0 ? v : 0);
        } else {
            x = pos.getX() + 0.5 + (RANDOM.nextDouble() - 0.5) * 0.5;
            y = pos.getY() + 0.25 + RANDOM.nextDouble() * 0.5;
            z = pos.getZ() + 0.5 + (RANDOM.nextDouble() - 0.5) * 0.5;
        }
        // Size is 0.05 to 0.07, and lifetime is 8 to 15 ticks.
        AmbientLife.add(new GlintParticle(level, x, y, z, AmbientLife.Kind.GLINT, color, 0.05f + RANDOM.nextFloat() * 0.02f, 8 + RANDOM.nextInt(8)));
    }

    // --- leaf fall ---

    private static void leaves(ClientLevel level, Vec3 camera, float budget, LivingHorizonsConfig cfg) {
        final float time = level.getGameTime() / 20f;
        int tries = 1 + Math.round(4 * budget);
        for (int i = 0; i < tries && AmbientLife.hasRoom(AmbientLife.Kind.LEAF); i++) {
            double angle = RANDOM.nextDouble() * Mth.TWO_PI;
            // Distance ranges from 3 to 24 blocks.
            double dist = 3 + Math.sqrt(RANDOM.nextDouble()) * 21.0; // sqrt = uniform over the disc
            int x = Mth.floor(camera.x + Math.cos(angle) * dist);
            int z = Mth.floor(camera.z + Math.sin(angle) * dist);
            if (!level.hasChunk(x >> 4, z >> 4)) continue;

            float gust = cfg.windGusts ? Gusts.band(x, z, time) : 0f;
            // The chance is 0.1 with no gust and 0.55 at a gust of 1.
            if (RANDOM.nextFloat() > 0.1f + 0.45f * gust) continue; // gusts drop far more leaves

            // The heightmap gives the first free y above the column, so -1 is the top block.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            if (Math.abs(top - camera.y) > 32.0) continue;
            if (!level.getBlockState(POS.set(x, top, z)).is(BlockTags.LEAVES)
                || level.getBlockState(POS).is(Blocks.CHERRY_LEAVES)) continue;
            if (level.getBlockState(POS).is(Blocks.SPRUCE_LEAVES) || Atmosphere.isCold(level, POS)) continue;

            int y = top;
            // Walks down at most 12 leaf blocks to reach the bottom of the canopy.
            for (int drop = 0; drop < 12 && level.getBlockState(PROBE.set(x, y - 1, z)).is(BlockTags.LEAVES); drop++) y--;
            BlockState below = level.getBlockState(PROBE.set(x, y - 1, z));
            if (!below.getCollisionShape(level, PROBE).isEmpty() || !below.getFluidState().isEmpty()) continue; // needs open air under the canopy

            // POS moves to the canopy bottom, so the sprite and tint come from the block the leaf
            // actually falls from.
            Block block = level.getBlockState(POS.set(x, y, z)).getBlock();
            TextureAtlasSprite sprite = LEAF_SPRITES.computeIfAbsent(block,
                b -> ModAtlases.blocks().getSprite(BuiltInRegistries.BLOCK.getKey(b).withPrefix("block/")));

            int green = TreeTwigs.leafColor(level, POS, block);
            // Dry chance is 0.2 + 0.4 × fallenLeafAmount (40% at an amount of 0.5). A dry leaf
            // mixes 50–90% of the way toward a dry tint.
            float dry = RANDOM.nextFloat() < 0.2f + 0.4f * (float) cfg.fallenLeafAmount
                ? 0.5f + RANDOM.nextFloat() * 0.4f : 0f;
            int color = mix(green, DRY_LEAVES[RANDOM.nextInt(DRY_LEAVES.length)], dry);

            float[] uv = solidPatch(sprite); // averaging everything bakes in the ragged alpha edge
            AmbientLife.add(new FallingLeafParticle(level,
                x + 0.2 + RANDOM.nextDouble() * 0.6, y - 0.08, z + 0.2 + RANDOM.nextDouble() * 0.6,
                sprite, uv[0], uv[1], color));
        }
    }

    /** Random opaque 4x4 patch of the leaf sprite; falls back to the densest seen. */
    private static float[] solidPatch(TextureAtlasSprite sprite) {
        SpriteContents contents = sprite.contents();
        int width = contents.width(), height = contents.height();
        int bestU = 0, bestV = 0, bestCount = -1;
        // Stops early once a fully opaque 4x4 patch (16 solid pixels) turns up, with at most 8
        // attempts.
        for (int attempt = 0; attempt < 8 && bestCount < 16; attempt++) {
            // Max(1, ...) keeps nextInt's bound positive for sprites 4 pixels or smaller. The min
            // clamps below then keep every sample inside the sprite.
            int u = RANDOM.nextInt(Math.max(1, width - 4));
            int v = RANDOM.nextInt(Math.max(1, height - 4));
            int solid = 0;
            for (int dv = 0; dv < 4; dv++) {
                for (int du = 0; du < 4; du++) {
                    if (!contents.isTransparent(0, Math.min(width - 1, u + du), Math.min(height - 1, v + dv))) solid++;
                }
            }
            if (solid > bestCount) { bestCount = solid; bestU = u; bestV = v; }
        }
        // Normalised to the sprite's own 0..1 space: u = 8 on a 16-wide sprite gives 0.5.
        return new float[] { (float) bestU / width, (float) bestV / height };
    }

    /** Per-channel mix; colours are 0xRRGGBB. */
    private static int mix(int a, int b, float t) {
        int r = (int) Mth.lerp(t, (a >> 16) & 0xff, (b >> 16) & 0xff);
        int g = (int) Mth.lerp(t, (a >> 8) & 0xff, (b >> 8) & 0xff);
        int bl = (int) Mth.lerp(t, a & 0xff, b & 0xff);
        // The result carries no alpha byte. Casting truncates, so t = 0 gives exactly a and t = 1
        // gives exactly b.
        return r << 16 | g << 8 | bl;
    }

    // --- blown snow/sand streaks ---

    private static void streaks(ClientLevel level, Vec3 camera, float budget, LivingHorizonsConfig cfg) {
        final float time = level.getGameTime() / 20f;
        final float storm = Math.max(Atmosphere.snowstorm(1f), Atmosphere.duststorm(1f));

        int tries = 2 + Math.round(3 * budget);
        for (int i = 0; i < tries && AmbientLife.hasRoom(AmbientLife.Kind.STREAK); i++) {
            double angle = RANDOM.nextDouble() * Mth.TWO_PI;
            // Distance is uniform in radius from 9 to 32 blocks, so columns nearer the camera get
            // denser streaks.
            double dist = 9 + RANDOM.nextDouble() * 23;
            int x = Mth.floor(camera.x + Math.cos(angle) * dist);
            int z = Mth.floor(camera.z + Math.sin(angle) * dist);
            if (!level.hasChunk(x >> 4, z >> 4)) continue;

            // Without gusts there is a floor of 0.35, and a storm raises the floor further. At
            // 0.35 the chance below is 0.35² × 0.7 ≈ 0.086; at 1 it is 0.7.
            float gust = Math.max(cfg.windGusts ? Gusts.band(x, z, time) : 0.35f, storm);
            if (RANDOM.nextFloat() > gust * gust * 0.7f) continue; // stronger gusts blow more streaks

            int ground = Heights.groundNoLeaves(level, x, z);
            if (Math.abs(ground - camera.y) > 24) continue;

            // Anchored at ground+0.4, biased low, up to about three blocks higher.
            double height = RANDOM.nextDouble();
            double px = x + RANDOM.nextDouble(), py = ground + 0.4 + height * height * 3.0, pz = z + RANDOM.nextDouble();
            if (!level.getBlockState(POS.set(px, py, pz)).isAir() || !level.canSeeSky(POS)) continue;

            // Mth.atan2(0.47, 0.88) is about 0.49 rad (roughly 28°), a fixed drift direction with
            // ±0.1 rad jitter.
            float heading = (float) Mth.atan2(AmbientLife.WIND_Z, AmbientLife.WIND_X) + (RANDOM.nextFloat() - 0.5f) * 0.2f;
            AmbientLife.add(new StreakParticle(level, px, py, pz, Mth.cos(heading), Mth.sin(heading)));
        }
    }

    // --- wet mobs dripping; swamp bubbles ---

    private static void drips(ClientLevel level, Minecraft mc, Vec3 camera) {
        // Counts drop by 2 on every other tick, so WET_TICKS is measured in real ticks: 120 ticks
        // is about six seconds at 20 ticks per second.
        if ((level.getGameTime() & 1L) != 0) return; // refresh wetness every other tick
        WET.replaceAll((id, ticks) -> ticks - 2);
        WET.values().removeIf(ticks -> ticks <= 0);

        final AABB box = new AABB(
            camera.x - RANGE, camera.y - RANGE, camera.z - RANGE,
            camera.x + RANGE, camera.y + RANGE, camera.z + RANGE);
        final Entity cameraEntity = mc.getCameraEntity();
        final boolean firstPerson = mc.options.getCameraType().isFirstPerson();

        for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (mob.isSpectator() || mob.isInvisible()) continue;
            int id = mob.getId();
            // Submersion resets wetness to the full 120.
            if (mob.isInWater()) { WET.put(id, WET_TICKS); continue; } // no drips while still submerged
            int wet = WET.getOrDefault(id, 0);
            // Rain at head height keeps wetness at no less than 60 ticks, while a higher value is
            // kept.
            if (level.isRainingAt(POS.set(mob.getX(), mob.getBoundingBox().maxY + 0.1, mob.getZ()))) WET.put(id, wet = Math.max(wet, WET_TICKS / 2));
            if (wet <= 0) continue;
            if (mob == cameraEntity && firstPerson) continue; // no drips over the lens
            // Drip strength scales with how wet the mob is and how much body it has.
            float chance = (wet / (float) WET_TICKS) * (0.5f + mob.getBbWidth() * mob.getBbHeight() * 0.35f);
            Vec3 motion = mob.getDeltaMovement();
            // Each pass spends one unit of chance against a fresh roll, so a chance above 1 gives
            // guaranteed drips plus a random extra.
            for (; chance > RANDOM.nextFloat(); chance -= 1f) {
                if (!AmbientLife.hasRoom(AmbientLife.Kind.DROP)) break;
                double angle = RANDOM.nextDouble() * Mth.TWO_PI;
                double radius = mob.getBbWidth() * 0.5;
                AmbientLife.add(new DropParticle(level,
                    mob.getX() + Math.cos(angle) * radius, mob.getY() + mob.getBbHeight() * (0.15 + RANDOM.nextDouble() * 0.7), mob.getZ() + Math.sin(angle) * radius,
                    motion.x * 0.5, motion.z * 0.5));
            }
        }
    }

    private static void bubbles(ClientLevel level, Vec3 camera, float budget) {
        // The camera's biome is checked before any per-column work.
        if (!AmbientLife.hasRoom(AmbientLife.Kind.BUBBLE)
            || !swamp(level.getBiome(POS.set(camera.x, camera.y, camera.z)))) return; // cheap reject on the common case

        for (int i = 0; i < 2; i++) {
            double angle = RANDOM.nextDouble() * Mth.TWO_PI;
            // Distance ranges from 2 to 22 blocks.
            double dist = 2 + Math.sqrt(RANDOM.nextDouble()) * 20.0;
            int x = Mth.floor(camera.x + Math.cos(angle) * dist);
            int z = Mth.floor(camera.z + Math.sin(angle) * dist);
            if (RANDOM.nextFloat() > 0.3f * budget || !level.hasChunk(x >> 4, z >> 4)) continue;

            // Here top is not reduced by one, so top - 1 is the water block itself.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            FluidState water = level.getFluidState(POS.set(x, top - 1, z));
            // Only source water within 20 blocks vertically of the camera.
            if (!water.is(FluidTags.WATER) || !water.isSource() || Math.abs(top - camera.y) > 20.0) continue;
            if (!swamp(level.getBiome(POS))) continue; // per column: the biome can change within range

            // Block y plus the fluid's own height gives the visible surface.
            double surface = top - 1 + water.getHeight(level, POS);
            double px = x + 0.2 + RANDOM.nextDouble() * 0.6;
            double pz = z + 0.2 + RANDOM.nextDouble() * 0.6;
            AmbientLife.add(new BubbleParticle(level, px, surface, pz));
            if (RANDOM.nextFloat() < 0.3f && AmbientLife.hasRoom(AmbientLife.Kind.BUBBLE)) {
                AmbientLife.add(new BubbleParticle(level, px + (RANDOM.nextDouble() - 0.5) * 0.4, surface, pz + (RANDOM.nextDouble() - 0.5) * 0.4));
            }
        }
    }

    private static boolean swamp(Holder<Biome> biome) {
        return biome.is(Biomes.SWAMP) || biome.is(Biomes.MANGROVE_SWAMP);
    }

    // --- elytra trails ---

    /**
     * Wingtip motes only above cruise speed. Each wingtip keeps the end of its trail
     * and new motes are spawned along the gap to the tip's current position, one per
     * block and at most 24 per tick.
     */
    private static final Map<Integer, double[]> CONTRAILS = new HashMap<>();
    private static final Set<Integer> FLYING = new HashSet<>();

    private static void trails(ClientLevel level, Vec3 camera) {
        final Minecraft mc = Minecraft.getInstance();
        // Rebuilt every call, so only players passing every check this call keep their tips.
        FLYING.clear();
        for (AbstractClientPlayer player : level.players()) {
            // 16384 is 128 squared, so fliers farther than 128 blocks are skipped.
            if (!player.isFallFlying() || player.distanceToSqr(camera) > 16384.0) continue;
            double vx = player.getX() - player.xo, vy = player.getY() - player.yo, vz = player.getZ() - player.zo;
            double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
            // 0.6 blocks per tick is the cruise threshold.
            if (speed < 0.6) continue;
            FLYING.add(player.getId());

            // Speed is in blocks per tick. At 0.6 the raw value is 0.4, clamped up to 0.5; at 1.0
            // it reaches 0.9, the cap.
            float alpha = Mth.clamp(0.4f + (float) (speed - 0.6) / 0.8f, 0.5f, 0.9f);
            double hx = vx / speed, hz = vz / speed;
            // Horizontal unit vector to the right of the heading. When the heading is within 0.01
            // of straight up or down, it falls back to the x axis to avoid dividing by almost
            // nothing.
            double side = Math.sqrt(hx * hx + hz * hz), sx = side > 0.01 ? -hz / side : 1.0, sz = side > 0.01 ? hx / side : 0.0;
            double y = player.getY() + 0.3;
            double[] tips = CONTRAILS.get(player.getId());
            // a teleport-sized jump restarts the trail instead of bridging it
            if (tips == null || speed > 8.0) {
                // Layout is {left x, y, z, right x, y, z}, with each wingtip 0.85 blocks to the
                // side at the player's y + 0.3.
                CONTRAILS.put(player.getId(), new double[] {
                    player.getX() - sx * 0.85, y, player.getZ() - sz * 0.85,
                    player.getX() + sx * 0.85, y, player.getZ() + sz * 0.85 });
                continue;
            }

            for (int s = 0; s < 2; s++) {
                double off = s == 0 ? -0.85 : 0.85;
                double nx = player.getX() + sx * off, nz = player.getZ() + sz * off;
                int i = s * 3;
                double dx = nx - tips[i], dy = y - tips[i + 1], dz = nz - tips[i + 2];
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // n is the whole-block part of the gap, capped at 24. The fractional remainder
                // stays in the gap because the tip only advances by whole steps. A tip that moved
                // less than a block this tick spawns nothing and keeps its old end.
                int n = Math.min(24, (int) (dist / 1.0)); // one mote per block of wingtip movement
                for (int k = 0; k < n; k++) {
                    // dx, dy and dz stay fixed to the whole gap, so scaling by 1/dist advances
                    // exactly one block along a straight line each step.
                    double t = 1.0 / dist; // step one block along the path
                    double ix = tips[i] + dx * t, iy = tips[i + 1] + dy * t, iz = tips[i + 2] + dz * t;
                    // Added straight to the particle engine rather than through AmbientLife, so
                    // these motes are not limited by hasRoom.
                    mc.particleEngine.add(new ContrailParticle(level, tips[i], tips[i + 1], tips[i + 2], ix, iy, iz, alpha));
                    tips[i] = ix; tips[i + 1] = iy; tips[i + 2] = iz; // each mote continues from where the last ended
                }
            }
        }

        // Drops tips for every player not counted as flying this call.
        CONTRAILS.keySet().retainAll(FLYING); // landed/left-range fliers drop their tips
    }
}
