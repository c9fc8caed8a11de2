package dev.norvatec.livinghorizons.client.ground;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.client.tree.TreeTwigs;
import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The small litter that dresses the ground: pebbles on stone and sand,
 * fallen twigs and mushrooms in the forest, shells on the beach, and
 * fallen leaves. Every one is a cluster of pieces in a GroundBitParticle.
 *
 * The field around the camera is scanned in slices, re-deriving each
 * column from its seeded hash plus live checks of the ground.
 */
public final class GroundBits {
    // Upper bound on live bits across all kinds.
    static final int MAX_BITS = 9000;

    // Rows are scanned in this many interleaved slices, one slice per tick.
    private static final int SLICES = 6;

    private static final float PIXEL = 0.0625F;
    private static final int STRIDE = 11;

    // Ordinals salt the hash and are packed into the map keys.
    private enum Kind { PEBBLE, TWIG, MUSHROOM, SHELL, LEAF }
    private static final Kind[] KINDS = Kind.values();

    private static final Identifier STONE =
            Identifier.withDefaultNamespace("block/stone");
    private static final Identifier STEM =
            Identifier.withDefaultNamespace("block/mushroom_stem");
    private static final Identifier RED_CAP =
            Identifier.withDefaultNamespace("block/red_mushroom_block");
    private static final Identifier BROWN_CAP =
            Identifier.withDefaultNamespace("block/brown_mushroom_block");

    // Shell textures on the particle atlas.
    private static final Identifier[] SHELLS = new Identifier[] {
            Identifier.fromNamespaceAndPath("livinghorizons", "shell_0"),
            Identifier.fromNamespaceAndPath("livinghorizons", "shell_1"),
            Identifier.fromNamespaceAndPath("livinghorizons", "shell_2"),
    };
    private static final int[] SHELL_TINTS = {
            0xFFF6EEE2, 0xFFF4CFC6, 0xFFEBD5B9,
    };

    // Warm colours a fallen leaf dries toward.
    private static final int[] DRY_LEAVES = {
            0xFFE0B848, 0xFFD89A38, 0xFFC8682C, 0xFFA8763E,
    };

    // Packed (x,z,kind) -> bit. Keys carry the full coordinates so a column
    // that drops out can find and clean up exactly its own bits.
    private static final Long2ObjectMap<GroundBitParticle> BITS =
            new Long2ObjectOpenHashMap<>();

    private static final Map<Identifier, TextureAtlasSprite> SPRITES = new HashMap<>();

    private static @Nullable ClientLevel trackedLevel;
    private static @Nullable TextureAtlasSprite trackedStone;

    private static int slice;
    private static int radius = 32;
    private static double centerX;
    private static double centerZ;

    private GroundBits() {}

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // This must agree with enabled() per kind. When no kind is on, the whole field is cleared.
        boolean any = (cfg.pebbles && cfg.pebbleAmount > 0.0)
                || cfg.groundTwigs || cfg.mushrooms || cfg.shells
                || (cfg.fallenLeaves && cfg.fallenLeafAmount > 0.0);
        if (level == null || !any
                || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            clear();
            return;
        }
        // While the tick rate is frozen, the field is kept but neither scanned nor aged.
        if (!level.tickRateManager().runsNormally()) return;

        // A new level or a changed stone sprite (resource reload) drops the
        // field and the cached sprites.
        TextureAtlasSprite stone = ModAtlases.blocks().getSprite(STONE);
        // Compared by reference, since a resource reload hands out new sprite objects.
        if (level != trackedLevel || stone != trackedStone) {
            clear();
            trackedLevel = level;
            trackedStone = stone;
        }

        Vec3 camera = mc.gameRenderer.mainCamera().position();
        // edgeScale fades against this centre and the radius.
        centerX = camera.x;
        centerZ = camera.z;
        // Clamped so the scan covers at most 129 by 129 columns per pass.
        radius = Mth.clamp(cfg.tuftDistance, 16, 64);

        // Removal runs first, so slots freed under MAX_BITS are available to this tick's scan.
        dropDeadAndDistant(cfg);
        kickBits(level, camera);

        int cx = Mth.floor(camera.x);
        int cz = Mth.floor(camera.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each tick scans every SLICES-th row, starting at the current slice. With radius 32 that
        // is about 11 of the 65 rows, and each row is revisited every 6 ticks.
        for (int dz = -radius + slice; dz <= radius; dz += SLICES) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                scanColumn(level, cfg, pos, cx + dx, cz + dz);
            }
        }
        slice = (slice + 1) % SLICES;
    }

    private static boolean enabled(LivingHorizonsConfig cfg, Kind kind) {
        return switch (kind) {
            case PEBBLE -> cfg.pebbles && cfg.pebbleAmount > 0.0;
            case TWIG -> cfg.groundTwigs;
            case MUSHROOM -> cfg.mushrooms;
            case SHELL -> cfg.shells;
            case LEAF -> cfg.fallenLeaves && cfg.fallenLeafAmount > 0.0;
        };
    }

    private static void scanColumn(ClientLevel level, LivingHorizonsConfig cfg,
                                   BlockPos.MutableBlockPos pos, int x, int z) {
        // The column alone, with a fixed middle argument, decides the hash, so results repeat for
        // the same column.
        long hash = Mth.getSeed(x, 7919, z);

        // Prefilter on the cheap hash: only columns that pass for some kind
        // (max shares) or still hold a live bit pay for the block reads below.
        boolean maybe = false;
        for (Kind kind : KINDS) {
            // The prefilter must never reject a column that share() would accept, so maxShare()
            // must stay at or above share() for every ground. Columns that already hold a bit
            // always pass, so a bit that no longer qualifies still reaches the removal below.
            maybe |= BITS.containsKey(key(x, z, kind))
                    || (enabled(cfg, kind) && roll(hash, kind) < maxShare(cfg, kind));
        }
        if (!maybe) return;

        // Column facts are read once; each kind then decides against them.
        int y = 0;
        // Leaves overhead, if any.
        @Nullable Block canopy = null;
        // Only ground with open air right above it gets littered.
        boolean open = false;
        @Nullable BlockState ground = null;
        // In an unloaded chunk ground stays null, so every kind is invalid and any bits there are
        // removed.
        if (level.hasChunk(x >> 4, z >> 4)) {
            y = Heights.groundNoLeaves(level, x, z);
            ground = level.getBlockState(pos.set(x, y - 1, z));
            open = level.getBlockState(pos.set(x, y, z)).isAir();
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // The topmost motion-blocking block counts as canopy only if it is leaves and sits
            // above the block over the ground.
            if (top > y + 1) {
                BlockState leaves = level.getBlockState(pos.set(x, top - 1, z));
                if (leaves.is(BlockTags.LEAVES)) canopy = leaves.getBlock();
            }
        }

        for (Kind kind : KINDS) {
            long key = key(x, z, kind);
            GroundBitParticle existing = BITS.get(key);
            // Validity against the current share and ground, so a lowered
            // amount or changed ground strips bits that no longer qualify.
            boolean valid = ground != null && open && enabled(cfg, kind)
                    && roll(hash, kind) < share(level, cfg, kind, ground, canopy,
                            pos.set(x, y, z));
            if (existing != null) {
                // A bit survives only if it still qualifies at the same ground height. A raised or
                // lowered column rebuilds it.
                if (valid && existing.groundY() == y) continue;
                existing.remove();
                BITS.remove(key);
            }
            // At the cap, new bits are skipped and retried on later scans. Removals above have
            // already freed their slots.
            if (!valid || BITS.size() >= GroundBits.MAX_BITS) continue;
            GroundBitParticle bit = build(level, kind, hash, x, y, z, canopy);
            if (bit == null) continue;
            BITS.put(key, bit);
            Minecraft.getInstance().particleEngine.add(bit);
        }
    }

    private static long key(int x, int z, Kind kind) {
        // The kind ordinal goes in the y slot of the packed position. The ordinals 0..4 fit
        // easily, and BlockPos.getY on the key recovers it, as dropDeadAndDistant, nearest and
        // debugCounts rely on.
        return BlockPos.asLong(x, kind.ordinal(), z);
    }

    // One of 65536 steps per column and kind, from the low bits of the
    // mixed hash.
    private static float roll(long hash, Kind kind) {
        long h = hash * 0x9E3779B97F4A7C15L + kind.ordinal() * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 31;
        // The range is 0..1 inclusive, so a share of 0 never passes and a share of 1 fails only at
        // the top step.
        return (h & 0xFFFF) / 65535.0F;
    }

    private static float maxShare(LivingHorizonsConfig cfg, Kind kind) {
        // The largest share() can return for each kind, used by the prefilter.
        return switch (kind) {
            case PEBBLE -> 0.16F * (float) cfg.pebbleAmount;
            case TWIG -> 0.05F;
            case MUSHROOM -> 0.07F;
            case SHELL -> 0.06F;
            case LEAF -> 0.4F * (float) cfg.fallenLeafAmount;
        };
    }

    private static float share(ClientLevel level, LivingHorizonsConfig cfg, Kind kind,
                               BlockState ground, @Nullable Block canopy, BlockPos above) {
        return switch (kind) {
            case PEBBLE -> pebbleShare(ground) * (float) cfg.pebbleAmount;
            case TWIG -> (canopy != null && forestFloor(ground)) ? 0.05F : 0;
            case MUSHROOM -> {
                if (!forestFloor(ground) && !ground.is(Blocks.MYCELIUM)) yield 0;
                int sky = level.getBrightness(LightLayer.SKY, above);
                // The canopy darkens by sky light: sky 13 or more gives 0, 7 or less gives 1, and
                // 10 gives 0.5, for a share of 0.035. Without a canopy only mycelium grows
                // mushrooms.
                float dark = canopy == null ? 0
                        : Mth.clamp(((13 - sky) / 6f), 0, 1);
                yield ground.is(Blocks.MYCELIUM) ? 0.06F : 0.07F * dark;
            }
            case SHELL -> (ground.is(BlockTags.SAND)
                    && level.getBiome(above).is(BiomeTags.IS_BEACH)) ? 0.06F : 0;
            // Leaves fall under a canopy on forest floor or sand.
            case LEAF -> (canopy != null && (forestFloor(ground) || ground.is(BlockTags.SAND)))
                    ? 0.4F * (float) cfg.fallenLeafAmount : 0;
        };
    }

    // Where fallen litter is at home: bare soil and grass that isn't snowy.
    private static boolean forestFloor(BlockState ground) {
        // SNOWY is read only after the GRASS_BLOCK test, because getValue throws for a state
        // without that property.
        return (ground.is(Blocks.GRASS_BLOCK)
                        && !ground.getValue(BlockStateProperties.SNOWY))
                || ground.is(Blocks.DIRT) || ground.is(Blocks.COARSE_DIRT)
                || ground.is(Blocks.PODZOL) || ground.is(Blocks.ROOTED_DIRT)
                || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.MUD);
    }

    // Pebble share by ground block: densest on gravel and stone.
    private static float pebbleShare(BlockState ground) {
        // The first match wins, so coarse dirt gets 0.08 rather than a later branch. 0.16 is the
        // maximum maxShare() assumes.
        if (ground.is(Blocks.GRAVEL) || ground.is(BlockTags.BASE_STONE_OVERWORLD)) {
            return 0.16F;
        }
        if (ground.is(BlockTags.SAND) || ground.is(Blocks.COARSE_DIRT)) return 0.08F;
        if (ground.is(Blocks.GRASS_BLOCK) && !ground.getValue(BlockStateProperties.SNOWY)) {
            return 0.035F;
        }
        if (ground.is(Blocks.DIRT) || ground.is(Blocks.PODZOL) || ground.is(Blocks.ROOTED_DIRT)) {
            return 0.05F;
        }
        return 0;
    }

    private static @Nullable GroundBitParticle build(ClientLevel level, Kind kind, long hash,
                                                     int x, int y, int z,
                                                     @Nullable Block canopy) {
        // Seeded only from the column hash and kind, so a column rebuilds the same bit every time
        // it is rescanned or re-enters the field. The order of the random calls below is part of
        // the look: adding or moving one reshuffles every later value.
        RandomSource random = RandomSource.create(hash ^ kind.ordinal() * 7146057691288625177L);
        // Scattered within the block so the bits don't read as a grid.
        double px = x + 0.5 + (random.nextFloat() - 0.5F) * 0.6F;
        double pz = z + 0.5 + (random.nextFloat() - 0.5F) * 0.6F;
        float yaw = random.nextFloat() * Mth.TWO_PI;
        float spin = random.nextBoolean() ? 1 : -1;

        Pieces shape = new Pieces();
        ModQuadParticle.RenderLayer layer = ModQuadParticle.RenderLayer.TERRAIN;
        TextureAtlasSprite[] sprites;
        switch (kind) {
            case PEBBLE -> {
                // Tone varies per stone, taken from the hash.
                int shade = 255 - (int) (hash >>> 24 & 31);
                int grey = 0xFF000000 | shade << 16 | shade << 8 | shade;
                // One main stone, sometimes with one or two smaller ones
                // beside it; the third sits on the opposite side.
                int stones = 1 + (random.nextFloat() < 0.55F ? 1 : 0)
                        + (random.nextFloat() < 0.25F ? 1 : 0);
                float mainHalf = 0;
                float angle = random.nextFloat() * Mth.TWO_PI;
                for (int i = 0; i < stones; i++) {
                    float half = i == 0 ? PIXEL * (1 + random.nextFloat() * 0.6F)
                            : PIXEL * (0.6F + random.nextFloat() * 0.5F);
                    if (i == 0) {
                        mainHalf = half;
                    } else if (i == 2) {
                        // The third stone goes to the far side, within about 0.8 radians of
                        // opposite.
                        angle += Mth.PI + (random.nextFloat() - 0.5F) * 1.6F;
                    }
                    float dist = i == 0 ? 0
                            : (mainHalf + half) * 1.45F + PIXEL * 0.5F * random.nextFloat();
                    shape.cube(random, Mth.cos(angle) * dist, 0, Mth.sin(angle) * dist,
                            half, 0, grey);
                }
                sprites = new TextureAtlasSprite[] { sprite(STONE, true) };
            }
            case TWIG -> {
                // The log matching the leaves overhead.
                Identifier bark = barkOf(canopy);
                int dried = bark.getPath().contains("birch") ? 0xFF8C7E70 : 0xFFB4A290;
                // A wobbly row of small cubes along x.
                int n = 4 + random.nextInt(4);
                float drift = 0;
                for (int i = 0; i < n; i++) {
                    drift += (random.nextFloat() - 0.5F) * PIXEL * 0.6F;
                    shape.cube(random, (i - n * 0.5F) * PIXEL * 0.9F, 0, drift,
                            PIXEL * 0.45F, 0, dried);
                }
                // Sometimes a short side branch.
                if (random.nextFloat() < 0.5F) {
                    // The branch starts at an inner cube, 1..n-2, never at either end.
                    float fromX = (random.nextInt(n - 2) + 1 - n * 0.5F) * PIXEL * 0.9F;
                    float side = random.nextBoolean() ? 1 : -1;
                    for (int i = 1; i <= 2; i++) {
                        shape.cube(random, fromX + i * PIXEL * 0.7F, 0, drift + side * i * PIXEL * 0.8F,
                                PIXEL * 0.4F, 0, dried);
                    }
                }
                sprites = new TextureAtlasSprite[] { sprite(bark, true) };
            }
            case MUSHROOM -> {
                boolean red = random.nextFloat() < 0.3F;
                int caps = random.nextFloat() < 0.35F ? 2 : 1;
                for (int c = 0; c < caps; c++) {
                    float s = c == 0 ? 1 : 0.7F;
                    float ox = c == 0 ? 0.0F : 4.0F * PIXEL;
                    float oz = c == 0 ? 0.0F
                            : (random.nextFloat() - 0.5F) * PIXEL * 3;
                    // Two stacked stem cubes.
                    float stem = PIXEL * 0.6F * s;
                    // Sprite index 0 is the stem and 1 the cap, matching the array built below. A
                    // colour of -1 leaves the texture untinted.
                    shape.cube(random, ox, 0, oz, stem, 0, -1);
                    shape.cube(random, ox, stem * 2, oz, stem, 0, -1);
                    // Cap of four cubes around the stem top, plus a dome on red ones.
                    float ch = stem * 3.4F;
                    float cap = PIXEL * 0.9F * s;
                    for (int i = 0; i < 4; i++) {
                        shape.cube(random, ox + ((i & 1) == 0 ? -cap : cap),
                                ch, oz + ((i & 2) == 0 ? -cap : cap),
                                cap, 1, -1);
                    }
                    if (red) {
                        shape.cube(random, ox, ch + cap * 1.2F, oz,
                                cap * 0.9F, 1, -1);
                    }
                }
                sprites = new TextureAtlasSprite[] {
                    sprite(STEM, true),
                    sprite(red ? RED_CAP : BROWN_CAP, true),
                };
            }
            case SHELL -> {
                int shells = random.nextFloat() < 0.3F ? 2 : 1;
                // The sprites array has one entry per shell, and each shell's piece uses its index
                // m.
                sprites = new TextureAtlasSprite[shells];
                for (int m = 0; m < shells; m++) {
                    float a = random.nextFloat() * Mth.TWO_PI;
                    float r = m == 0 ? 0 : PIXEL * 6;
                    // Each shell sits slightly higher than the previous one so overlapping flats
                    // don't flicker.
                    shape.flat(Mth.cos(a) * r, m * 0.0015F, Mth.sin(a) * r,
                            PIXEL * 3 * (m == 0 ? 1 : 0.8F), m,
                            SHELL_TINTS[random.nextInt(SHELL_TINTS.length)],
                            random.nextFloat() * Mth.TWO_PI, 0, 0, PIXEL * 6);
                    sprites[m] = sprite(SHELLS[random.nextInt(SHELLS.length)], false);
                }
                layer = ModQuadParticle.RenderLayer.OPAQUE;
            }
            case LEAF -> {
                // A small pile of flakes cut from the canopy's own leaf
                // texture, tinted with its colour and drifting toward dry
                // tones with the leaf amount.
                if (canopy == null) return null;
                int green = TreeTwigs.leafColor(level, new BlockPos(x, y, z), canopy);
                TextureAtlasSprite leaf = sprite(textureOf(canopy), true);
                float autumn = (float) LivingHorizonsConfig.get().fallenLeafAmount;
                int flakes = 3 + random.nextInt(4);
                for (int i = 0; i < flakes; i++) {
                    float a = random.nextFloat() * Mth.TWO_PI;
                    float rad = PIXEL * (i == 0 ? 0 : 2 + random.nextFloat() * 5);
                    float lx = Mth.cos(a) * rad;
                    float lz = Mth.sin(a) * rad;
                    float ly = i * 0.0016F;
                    // Skewed toward green; warmer with more autumn.
                    float dry = (float) Math.pow(random.nextFloat(), 1.4)
                            * (0.3F + 0.65F * autumn);
                    int tint = mix(green, DRY_LEAVES[random.nextInt(DRY_LEAVES.length)], dry);
                    float along = random.nextFloat() * Mth.TWO_PI;
                    float ax = Mth.cos(along), az = Mth.sin(along);
                    // Each flake is two quads along its axis, both cropped
                    // from a mostly opaque patch of the leaf texture.
                    float[] st = solidPatch(leaf, random);
                    float su = st[0], sv = st[1];
                    shape.flat(lx - ax * PIXEL * 0.8F, ly, lz - az * PIXEL * 0.8F,
                            PIXEL * 1.5F, 0, tint, -along + 0.7853982F, su, sv, PIXEL * 3);
                    shape.flat(lx + ax * PIXEL * 1.0F, ly + 0.0008F, lz + az * PIXEL * 1.0F,
                            PIXEL * 1.0F, 0, tint, -along + 0.7853982F,
                            su + PIXEL, sv + PIXEL, PIXEL * 2);
                }
                sprites = new TextureAtlasSprite[] { leaf };
            }
            default -> {
                return null;
            }
        }

        return new GroundBitParticle(level, px, y, pz,
                shape.build(), sprites, layer,
                kind == Kind.MUSHROOM, kind == Kind.LEAF, yaw, spin);
    }

    // Picks the most opaque of a few random 3x3 texel patches on the sprite's
    // first frame and returns its corner as normalised UV offsets.
    private static float[] solidPatch(TextureAtlasSprite sprite, RandomSource random) {
        SpriteContents contents = sprite.contents();
        int width = contents.width();
        int height = contents.height();
        int bestX = 0, bestY = 0, best = -1;
        // Up to six tries, stopping early once a fully opaque 3x3 patch is found.
        for (int t = 0; t < 6 && best < 9; t++) {
            // Math.max keeps the nextInt bound positive for textures 4 texels or narrower. For a
            // 16-wide texture the offset is 0..12.
            int ox = random.nextInt(Math.max(1, width - 3));
            int oy = random.nextInt(Math.max(1, height - 3));
            int fill = 0;
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    // The clamps keep reads inside the first frame on textures smaller than 3x3.
                    if (!contents.isTransparent(0,
                            Math.min(width - 1, ox + x),
                            Math.min(height - 1, oy + y))) {
                        fill++;
                    }
                }
            }
            if (fill > best) {
                best = fill;
                bestX = ox;
                bestY = oy;
            }
        }
        // For example, bestX 8 on a 16-wide sprite gives 0.5.
        return new float[] {(float) bestX / width, (float) bestY / height};
    }

    /**
     * Alpha is forced to 0xFF. t = 0 gives a and t = 1 gives b.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int blue = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return 0xFF000000 | r << 16 | g << 8 | blue;
    }

    // The log texture paired with a leaves block by naming rule
    // (x_leaves -> x_log), resolved from the block registry.
    private static Identifier barkOf(@Nullable Block leaves) {
        if (leaves != null) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(leaves);
            String path = id.getPath();
            // Azalea leaves have no matching log.
            if (path.endsWith("_leaves") && !path.contains("azalea")) {
                Identifier log = Identifier.fromNamespaceAndPath(id.getNamespace(),
                        path.substring(0, path.length() - "_leaves".length()) + "_log");
                if (BuiltInRegistries.BLOCK.containsKey(log)) {
                    return log.withPrefix("block/");
                }
            }
        }
        // Anything without a matching log falls back to oak.
        return Identifier.withDefaultNamespace("block/oak_log");
    }

    private static Identifier textureOf(Block block) {
        // This assumes the texture shares the block's registry path.
        return BuiltInRegistries.BLOCK.getKey(block).withPrefix("block/");
    }

    // Cached sprite lookup on the block or particle atlas.
    private static TextureAtlasSprite sprite(Identifier id, boolean blocks) {
        // The cache is keyed by id alone, so a given id must always be requested from the same
        // atlas. clear() empties it so a reload fetches fresh sprites.
        return SPRITES.computeIfAbsent(id, key -> (blocks
                ? ModAtlases.blocks() : ModAtlases.particles()).getSprite(key));
    }

    // One bit's pieces, packed STRIDE floats each.
    private static final class Pieces {
        /**
         * Room for eight pieces before the first growth.
         */
        float[] data = new float[STRIDE * 8];
        int count;

        void cube(RandomSource random, float x, float y, float z, float half,
                  int sprite, int color) {
            // This is the fraction of the sprite a face covers: half of one pixel gives 0.125. The
            // random u and v keep that window inside the sprite.
            float texels = Math.min(1, half * 2);
            put(x, y, z, half,
                    random.nextFloat() * (1 - texels), random.nextFloat() * (1 - texels),
                    sprite, color,
                    false, 0, texels);
        }

        void flat(float x, float y, float z, float half, int sprite, int color,
                  float yaw, float u, float v, float patch) {
            put(x, y, z, half, u, v, sprite, color, true, yaw, patch);
        }

        private void put(float x, float y, float z, float half, float u, float v,
                         int sprite, int color, boolean flat, float yaw, float patch) {
            // Doubles whenever the next piece would not fit.
            if ((count + 1) * STRIDE > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            int o = count++ * STRIDE;
            data[o] = x;
            data[o + 1] = y;
            data[o + 2] = z;
            data[o + 3] = half;
            data[o + 4] = u;
            data[o + 5] = v;
            data[o + 6] = sprite;
            // The ARGB colour is stored bit for bit, not converted. Any colour with 0xFF alpha is
            // a NaN as a float, so it must be read back with Float.floatToRawIntBits;
            // floatToIntBits would collapse it to the canonical NaN and lose the colour.
            data[o + 7] = Float.intBitsToFloat(color);
            data[o + 8] = flat ? 1 : 0;
            data[o + 9] = yaw;
            data[o + 10] = patch;
        }

        float[] build() {
            // Trimmed so the particle gets exactly count * STRIDE floats.
            return Arrays.copyOf(data, count * STRIDE);
        }
    }

    private static void dropDeadAndDistant(LivingHorizonsConfig cfg) {
        // Two blocks of slack beyond the scan radius, so bits near the rim, jittered up to 0.3
        // within their block, are not dropped by distance.
        double limit = (radius + 2) * (radius + 2);
        ObjectIterator<Long2ObjectMap.Entry<GroundBitParticle>> it =
                BITS.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            Long2ObjectMap.Entry<GroundBitParticle> entry = it.next();
            GroundBitParticle bit = entry.getValue();
            // The kind is read back from the key's y slot.
            Kind kind = KINDS[BlockPos.getY(entry.getLongKey())];
            // Dead bits go at once; live ones go after more than three missed
            // ticks, when their kind is switched off, or past the radius.
            if (!bit.isAlive() || ++bit.missedTicks > 3
                    || !enabled(cfg, kind)
                    || Mth.square(bit.posX() - centerX) + Mth.square(bit.posZ() - centerZ) > limit) {
                bit.remove();
                // Removal goes through the iterator; removing from BITS directly during the loop
                // would disturb the iteration.
                it.remove();
            }
        }
    }

    // Living entities walking on the ground kick nearby bits away along
    // their motion.
    private static void kickBits(ClientLevel level, Vec3 camera) {
        if (BITS.isEmpty()) return;
        double rangeSq = (radius + 2) * (radius + 2);
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity)
                    || entity.isSpectator()
                    || entity.distanceToSqr(camera) > rangeSq) continue;
            // Horizontal velocity, or the position delta when that is
            // nearly zero.
            Vec3 motion = entity.getDeltaMovement().multiply(1, 0, 1);
            // 0.0004 is 0.02 squared, matching the speed threshold below.
            if (motion.lengthSqr() < 0.0004) {
                motion = new Vec3(entity.getX() - entity.xo, 0,
                        entity.getZ() - entity.zo);
            }
            double speed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            if (speed < 0.02 || !entity.onGround()) continue;
            // For example, a width of 0.6 gives a reach of 0.6.
            float reach = entity.getBbWidth() * 0.5F + 0.3F;
            double ex = entity.getX();
            double ey = entity.getY();
            double ez = entity.getZ();
            int bx = Mth.floor(ex);
            int bz = Mth.floor(ez);
            // The 3x3 columns around the feet.
            for (int x = bx - 1; x <= bx + 1; x++) {
                for (int z = bz - 1; z <= bz + 1; z++) {
                    for (Kind kind : KINDS) {
                        GroundBitParticle bit = BITS.get(key(x, z, kind));
                        if (bit == null
                                || Math.abs(bit.groundY() - ey) > 0.6) continue;
                        double dx = bit.posX() - ex;
                        double dz = bit.posZ() - ez;
                        float dist = (float) Math.sqrt(dx * dx + dz * dz);
                        if (dist >= reach) continue;
                        // Motion direction, bent a little away from the entity.
                        float ax = (float) (motion.x / speed)
                                + (dist > 1.0e-3F ? (float) dx / dist * 0.6F : 0);
                        float az = (float) (motion.z / speed)
                                + (dist > 1.0e-3F ? (float) dz / dist * 0.6F : 0);
                        float len = Mth.sqrt(ax * ax + az * az);
                        // Motion and bias can cancel out, leaving no direction to normalise.
                        if (len <= 1.0e-4F) continue;
                        // Strength falls off linearly to the reach edge and scales with speed,
                        // capped at 1.5. A speed of 0.2 gives 1.2; the cap is reached at 0.25.
                        bit.kick(ax / len, az / len,
                                (1 - dist / reach) * Math.min(1.5F, (float) speed * 6.0F));
                    }
                }
            }
        }
    }

    // Fade factor toward the rim of the field: 1 inside, falling to 0 over
    // the last `fade` blocks before the radius.
    static float edgeScale(double x, double z) {
        float dist = (float) Math.sqrt(Mth.square(x - centerX) + Mth.square(z - centerZ));
        // The fade band is at least 5 blocks. For radius 32 it is 5.33, so bits are full size out
        // to 26.67 and vanish at 32.
        float fade = Math.max(5, radius / 6f);
        return 1 - Mth.clamp((dist - (radius - fade)) / fade, 0, 1);
    }

    public static int count() {
        return BITS.size();
    }

    // Position of the live bit nearest (x, z), or null when there is none.
    public static @Nullable Vec3 nearest(double x, double z) {
        return nearest(x, z, null);
    }

    // kind: optional Kind name filter (case-insensitive); null = any live bit.
    public static @Nullable Vec3 nearest(double x, double z, @Nullable String kind) {
        GroundBitParticle best = null;
        double bestSq = Double.MAX_VALUE;
        for (Long2ObjectMap.Entry<GroundBitParticle> entry : BITS.long2ObjectEntrySet()) {
            GroundBitParticle bit = entry.getValue();
            if (kind != null
                    && !KINDS[BlockPos.getY(entry.getLongKey())].name()
                            .equalsIgnoreCase(kind)) continue;
            double d = Mth.square(bit.posX() - x) + Mth.square(bit.posZ() - z);
            if (d < bestSq) {
                bestSq = d;
                best = bit;
            }
        }
        return best == null ? null : new Vec3(best.posX(), best.groundY(), best.posZ());
    }

    // Live bits per kind, as "pebble=n twig=n ...".
    public static String debugCounts() {
        int[] counts = new int[KINDS.length];
        // Counts are indexed by the ordinal held in each key.
        for (long key : BITS.keySet()) counts[BlockPos.getY(key)]++;
        StringBuilder out = new StringBuilder();
        for (Kind kind : KINDS) {
            out.append(kind.name().toLowerCase()).append('=')
                    .append(counts[kind.ordinal()]).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Removes the live particles and forgets the tracked level and sprite, so the next tick starts
     * a fresh field.
     */
    public static void clear() {
        for (GroundBitParticle bit : BITS.values()) bit.remove();
        BITS.clear();
        SPRITES.clear();
        trackedLevel = null;
        trackedStone = null;
    }
}
