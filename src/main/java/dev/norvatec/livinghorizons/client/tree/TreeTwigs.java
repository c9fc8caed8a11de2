/*
 * Grows twig particles out of real tree trunks around the camera, on the client only. Each tick it
 * re-reads one eighth of the rows in a 24-block disc. For each column it finds a log under natural
 * leaves, measures the run of that log downward and places twigs on exposed upright faces. The
 * result is stored per column in TRUNKS, and a trunk is rebuilt only when its block, top or height
 * changes. Before scanning, trunks that are too far away or have dead twigs are dropped, and
 * nearby living entities push the twigs aside. The static counters, wind and time are shared with
 * the particles through count, animationTime, windStrength and edgeScale, and clear resets all of
 * it.
 */
package dev.norvatec.livinghorizons.client.tree;

import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side twigs that grow out of existing tree trunks.
 *
 * <p>These attach to real logs under natural leaves in the loaded world.  The columns around the
 * camera are scanned in slices each tick, trunks are rebuilt when they change, and living entities
 * close to a trunk push its twigs aside.
 */
public final class TreeTwigs {

    /**
     * Cap on live twigs summed over every trunk; placeTwigs stops at it, so a trunk near the cap
     * can get fewer twigs than its faces would allow.
     */
    static final int MAX_TWIGS = 1200;

    /**
     * Scan radius in blocks; edgeScale also uses it to fade twigs out between 19 and 24 blocks.
     */
    private static final int RADIUS = 24;
    /**
     * Each tick scans rows dz = -24 + slice, -16 + slice and so on, so every row is re-read once
     * every 8 ticks.
     */
    private static final int SLICES = 8;
    private static final int MAX_TRUNK = 24;
    /**
     * Keeps the float animation time small; for example, game time 150000 becomes 6000.
     */
    private static final long TIME_WRAP = 72000L;
    /**
     * The index into this array (0 to 3) is mixed into each twig's hash seed, so reordering it
     * changes which faces get twigs.
     */
    private static final Direction[] FACES = {
        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
    };

    /**
     * Keyed by BlockPos.asLong(x, 0, z), so each column holds at most one trunk whatever its
     * height.
     */
    private static final Long2ObjectMap<Trunk> TRUNKS = new Long2ObjectOpenHashMap<>();
    /**
     * Its sprite object is compared each tick; a different object means the block atlas was
     * rebuilt, so all twigs holding old sprites are cleared.
     */
    private static final Identifier PROBE = Identifier.withDefaultNamespace("block/oak_log");
    private static final TwigParticle[] NO_TWIGS = new TwigParticle[0];

    private static @Nullable ClientLevel trackedLevel;
    private static @Nullable TextureAtlasSprite trackedSprite;
    private static int slice;
    private static int twigCount;
    private static double centerX;
    private static double centerZ;
    /**
     * Smoothed wind strength; windO holds the previous tick's value for interpolation.
     */
    private static float wind = 1.0F;
    private static float windO = 1.0F;
    private static long time;

    /**
     * Per-wood settings: the leaves block gives the leaf texture and tint, needles changes lift
     * and length, bare is the chance of a twig without leaves, and chance is the per-face chance
     * of a twig.
     */
    private static final class Style {
        final Block leaves;
        final boolean needles;
        final float bare;
        final float chance;

        Style(final Block leaves, final boolean needles, final float bare, final float chance) {
            this.leaves = leaves;
            this.needles = needles;
            this.bare = bare;
            this.chance = chance;
        }
    }
    /**
     * An oak face gets a twig when the low 16 hash bits divided by 65535 are below 0.30.
     */
    private static final Style OAK = new Style(Blocks.OAK_LEAVES, false, 0.25F, 0.30F);
    private static final Style SPRUCE = new Style(Blocks.SPRUCE_LEAVES, true, 0.20F, 0.45F);
    private static final Style BIRCH = new Style(Blocks.BIRCH_LEAVES, false, 0.30F, 0.30F);
    private static final Style JUNGLE = new Style(Blocks.JUNGLE_LEAVES, false, 0.15F, 0.30F);
    private static final Style ACACIA = new Style(Blocks.ACACIA_LEAVES, false, 0.35F, 0.30F);
    private static final Style DARK_OAK = new Style(Blocks.DARK_OAK_LEAVES, false, 0.30F, 0.25F);
    private static final Style MANGROVE = new Style(Blocks.MANGROVE_LEAVES, false, 0.25F, 0.30F);
    private static final Style CHERRY = new Style(Blocks.CHERRY_LEAVES, false, 0.20F, 0.35F);
    private static final Style PALE_OAK = new Style(Blocks.PALE_OAK_LEAVES, false, 0.65F, 0.30F);

    private static final class Trunk {
        final Block block;
        final int top;
        final int height;
        final double x;
        final double z;
        TwigParticle[] twigs = NO_TWIGS;

        Trunk(final Block block, final int top, final int height, final int x, final int z) {
            this.block = block;
            this.top = top;
            this.height = height;
            this.x = x + 0.5D;
            this.z = z + 0.5D;
        }

        /**
         * Only removes the particles and subtracts them from twigCount; callers must also remove
         * the trunk from TRUNKS.
         */
        void discard() {
            for (final TwigParticle twig : this.twigs) {
                twig.remove();
            }
            twigCount -= this.twigs.length;
            this.twigs = NO_TWIGS;
        }
    }

    private TreeTwigs() {}

    /**
     * A null result means the block is not a supported log, and scanColumn then treats the column
     * as having no trunk.
     */
    private static @Nullable Style styleOf(final Block block) {
        if (block == Blocks.OAK_LOG) {
            return OAK;
        } else if (block == Blocks.BIRCH_LOG) {
            return BIRCH;
        } else if (block == Blocks.SPRUCE_LOG) {
            return SPRUCE;
        } else if (block == Blocks.JUNGLE_LOG) {
            return JUNGLE;
        } else if (block == Blocks.ACACIA_LOG) {
            return ACACIA;
        } else if (block == Blocks.DARK_OAK_LOG) {
            return DARK_OAK;
        } else if (block == Blocks.MANGROVE_LOG) {
            return MANGROVE;
        } else if (block == Blocks.CHERRY_LOG) {
            return CHERRY;
        }
        return block == Blocks.PALE_OAK_LOG ? PALE_OAK : null;
    }

    public static void tick(final Minecraft mc) {
        final ClientLevel level = mc.level;
        final LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (level == null || !cfg.treeTwigs || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            clear();
            return;
        }
        // Returns without clearing, so existing twigs stay in place while the tick rate is frozen.
        if (!level.tickRateManager().runsNormally()) {
            return;
        }

        final TextureAtlas atlas = ModAtlases.blocks();
        final TextureAtlasSprite probe = atlas.getSprite(PROBE);
        if (level != trackedLevel || probe != trackedSprite) {
            clear();
            trackedLevel = level;
            trackedSprite = probe;
        }

        time = level.getGameTime() % TIME_WRAP;
        windO = wind;
        // Eases 2% per tick toward 1 plus 0.8 per unit of rain and thunder; for example, wind 1.0
        // under full rain moves toward 1.8 by 0.016.
        wind += (1.0F + (level.getRainLevel(1.0F) * 0.8F
                + level.getThunderLevel(1.0F) * 0.8F) - wind) * 0.02F;

        final Vec3 camera = mc.gameRenderer.mainCamera().position();
        centerX = camera.x;
        centerZ = camera.z;
        // Runs before pushTwigs, so trunks dropped this tick are no longer pushed.
        dropDeadAndDistant();
        pushTwigs(level, camera);

        final int cx = Mth.floor(camera.x);
        final int cz = Mth.floor(camera.z);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only every SLICES-th row of the disc is scanned per tick.
        for (int dz = -RADIUS + slice; dz <= RADIUS; dz += SLICES) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                // Keeps the scan inside a circle: (24, 0) gives 576, which is in, while (17, 17)
                // gives 578, which is out.
                if (dx * dx + dz * dz <= RADIUS * RADIUS) {
                    scanColumn(level, atlas, pos, cx + dx, cz + dz);
                }
            }
        }
        slice = (slice + 1) % SLICES;
    }

    private static void scanColumn(final ClientLevel level, final TextureAtlas atlas,
                                   final BlockPos.MutableBlockPos pos, final int x, final int z) {
        Block block = null;
        int top = 0;
        int height = 0;
        // In an unloaded chunk, block stays null, so any stored trunk for that column is removed
        // below.
        final boolean loaded = level.hasChunk(x >> 4, z >> 4);
        if (loaded) {
            // Probes the block one below the height that Heights.groundNoLeaves returns.
            top = Heights.groundNoLeaves(level, x, z) - 1;
            final Block found = level.getBlockState(pos.set(x, top, z)).getBlock();
            if (styleOf(found) != null && hasNaturalCanopy(level, pos, x, top, z)) {
                block = found;
                // Counts the unbroken run of the same log downward from top, stopping at 24.
                while (height < MAX_TRUNK
                        && level.getBlockState(pos.set(x, top - height, z)).is(block)) {
                    height++;
                }
            }
        }
        final long key = BlockPos.asLong(x, 0, z);

        final Trunk existing = TRUNKS.get(key);
        if (existing != null) {
            // An unchanged column keeps its particles, so rescans don't respawn twigs.
            if (existing.block == block && existing.top == top && existing.height == height) {
                return;
            }
            existing.discard();
            TRUNKS.remove(key);
        }
        if (block == null) {
            return;
        }
        final Trunk trunk = new Trunk(block, top, height, x, z);
        TRUNKS.put(key, trunk);
        // A one-log trunk is still stored, so the next scan finds it unchanged, but it gets no
        // twigs.
        if (height >= 2) {
            trunk.twigs = placeTwigs(level, atlas, pos, block, x, top, height, z);
            twigCount += trunk.twigs.length;
        }
    }

    private static TwigParticle[] placeTwigs(final ClientLevel level, final TextureAtlas atlas,
                                             final BlockPos.MutableBlockPos pos, final Block block,
                                             final int x, final int top, final int height,
                                             final int z) {
        final Style style = styleOf(block);
        List<TwigParticle> placed = null;
        // Stops above the bottom log; for top 70 and height 4 it visits y = 70, 69 and 68.
        for (int y = top; y > top - height + 1; y--) {
            if (twigCount + (placed == null ? 0 : placed.size()) >= MAX_TWIGS) {
                break;
            }
            final BlockState log = level.getBlockState(pos.set(x, y, z));
            // Sideways logs, such as branches, get no twigs.
            if (log.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y) {
                continue;
            }

            for (int face = 0; face < 4; face++) {
                // The hash depends only on the position and face, so a rebuilt trunk gets exactly
                // the same twigs.
                final long hash = Mth.getSeed(x, y * 4 + face, z);
                if ((hash & 0xFFFFL) / 65535.0F >= style.chance) {
                    continue;
                }
                final Direction dir = FACES[face];
                final BlockState beside = level.getBlockState(
                        pos.set(x + dir.getStepX(), y, z + dir.getStepZ()));
                // Only faces open to air or vines get a twig.
                if (!beside.isAir() && !beside.is(Blocks.VINE)) {
                    continue;
                }

                if (placed == null) {
                    placed = new ArrayList<>();
                }
                final TwigParticle twig = createTwig(level, atlas, pos, hash, block, style,
                        x, y, z, dir);
                placed.add(twig);
                // Each twig goes to the particle engine as soon as it is made; the returned array
                // tracks it for removal.
                Minecraft.getInstance().particleEngine.add(twig);
            }
        }
        return placed == null ? NO_TWIGS : placed.toArray(NO_TWIGS);
    }

    /**
     * Looks for natural leaves beside the log at its own level and one above, or directly above it
     * at one or two blocks up.
     */
    private static boolean hasNaturalCanopy(final ClientLevel level,
                                            final BlockPos.MutableBlockPos pos,
                                            final int x, final int y, final int z) {
        for (int up = 0; up <= 2; up++) {
            if (up > 0 && isNaturalLeaves(level.getBlockState(pos.set(x, y + up, z)))) {
                return true;
            }
            if (up < 2) {
                for (final Direction dir : FACES) {
                    if (isNaturalLeaves(level.getBlockState(
                            pos.set(x + dir.getStepX(), y + up, z + dir.getStepZ())))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isNaturalLeaves(final BlockState state) {
        // Leaves without a PERSISTENT property never count, and persistent ones don't either.
        return state.is(BlockTags.LEAVES) && state.hasProperty(LeavesBlock.PERSISTENT)
                && !state.getValue(LeavesBlock.PERSISTENT);
    }

    /**
     * Slices independent hash bytes for each trait: 40 to 47 along the face, 48 to 55 height, 56
     * to 63 fan, 16 to 23 lift, 24 to 31 bare, and 4 to 7 length.
     */
    private static TwigParticle createTwig(final ClientLevel level, final TextureAtlas atlas,
                                           final BlockPos.MutableBlockPos pos, final long hash,
                                           final Block log, final Style style, final int x,
                                           final int logY, final int z, final Direction dir) {
        // along runs from -0.25 to 0.25 across the face, and up runs from 0.25 to 0.75 above the
        // log's base.
        final float along = ((hash >>> 40) & 0xFFL) / 255.0F * 0.5F - 0.25F;
        final float up = 0.25F + ((hash >>> 48) & 0xFFL) / 255.0F * 0.5F;
        // Sits 0.49 out from the centre on the face, shifted sideways; for EAST, bx = x + 0.99 and
        // bz = z + 0.5 - along.
        final double bx = x + 0.5D + dir.getStepX() * 0.49D + dir.getStepZ() * along;
        final double bz = z + 0.5D + dir.getStepZ() * 0.49D - dir.getStepX() * along;
        final double by = logY + up;

        // Turns the twig up to half a radian either side of straight out from the face.
        final float fan = ((hash >>> 56) & 0xFFL) / 255.0F - 0.5F;
        // Needles tilt between -0.2 and +0.2 radians; other leaves rise between 0.3 and 0.8
        // radians.
        final float lift = style.needles
                ? (((hash >>> 16) & 0xFFL) / 255.0F - 0.5F) * 0.40F
                : 0.30F + ((hash >>> 16) & 0xFFL) / 255.0F * 0.50F;
        // For EAST, atan2(0, 1) gives 0, so the twig points along +X before the fan is added.
        final float heading = (float) Mth.atan2(dir.getStepZ(), dir.getStepX()) + fan;
        final float flat = Mth.cos(lift);

        // Needle twigs are 0.42 to 0.66 long, the others 0.34 to 0.58.
        final float length = (style.needles ? 0.42F : 0.34F)
                + ((hash >>> 4) & 0x0FL) / 15.0F * 0.24F;
        final boolean bare = ((hash >>> 24) & 0xFFL) / 255.0F < style.bare;
        final TextureAtlasSprite bark = atlas.getSprite(textureOf(log));
        final TextureAtlasSprite leaves = bare ? null
                : atlas.getSprite(textureOf(style.leaves));
        // The direction (cos heading·cos lift, sin lift, sin heading·cos lift) is a unit vector.
        return new TwigParticle(level, bx, by, bz, Mth.cos(heading) * flat, Mth.sin(lift),
                Mth.sin(heading) * flat, length, style.needles, bark, leaves,
                leafColor(level, pos.set(x, logY, z), style.leaves), hash);
    }

    private static Identifier textureOf(final Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).withPrefix("block/");
    }

    /** Packed {@code 0xRRGGBB} tint from the leaf colour provider at the given position. */
    public static int leafColor(final ClientLevel level, final BlockPos pos, final Block leaves) {
        final BlockState state = leaves.defaultBlockState();
        final BlockTintSource tint = Minecraft.getInstance().getBlockColors()
                .getTintSource(state, 0);
        // Uses the leaves' default state and tint index 0; without a tint source the colour is
        // plain white.
        return tint == null ? 0xFFFFFF : tint.colorInWorld(state, level, pos) & 0xFFFFFF;
    }

    private static void dropDeadAndDistant() {
        // 26 blocks is wider than the 24-block scan radius, so trunks near the edge are not
        // dropped and rebuilt over and over as the camera shifts.
        final double limit = 26.0D * 26.0D;
        final ObjectIterator<Long2ObjectMap.Entry<Trunk>> iterator = TRUNKS.long2ObjectEntrySet()
                .iterator();
        while (iterator.hasNext()) {
            final Trunk trunk = iterator.next().getValue();
            boolean drop = Mth.square(trunk.x - centerX) + Mth.square(trunk.z - centerZ) > limit;
            for (final TwigParticle twig : trunk.twigs) {
                // A twig that has died skips the increment; any twig whose counter goes past 3
                // drops the whole trunk, which a later scan of its row can rebuild.
                if (!twig.isAlive() || ++twig.missedTicks > 3) {
                    drop = true;
                }
            }
            if (drop) {
                trunk.discard();
                iterator.remove();
            }
        }
    }

    private static void pushTwigs(final ClientLevel level, final Vec3 camera) {
        if (twigCount == 0) {
            return;
        }
        final double rangeSq = 26.0D * 26.0D;
        for (final Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity) || entity.isSpectator()
                    || entity.distanceToSqr(camera) > rangeSq) {
                continue;
            }
            // A player 0.6 wide pushes within 0.75 blocks of its centre.
            final float radius = entity.getBbWidth() * 0.5F + 0.45F;
            final double ex = entity.getX();
            final double ey = entity.getY();
            final double ez = entity.getZ();
            final double top = ey + entity.getBbHeight() + 0.2D;
            final int bx = Mth.floor(ex);
            final int bz = Mth.floor(ez);
            // Checks the 5×5 columns around the entity, enough to cover the push radius plus a
            // twig's offset.
            for (int x = bx - 2; x <= bx + 2; x++) {
                for (int z = bz - 2; z <= bz + 2; z++) {
                    final Trunk trunk = TRUNKS.get(BlockPos.asLong(x, 0, z));
                    if (trunk == null) {
                        continue;
                    }
                    for (final TwigParticle twig : trunk.twigs) {
                        if (twig.posY() < ey - 0.2D || twig.posY() > top) {
                            continue;
                        }
                        final double dx = twig.posX() - ex;
                        final double dz = twig.posZ() - ez;
                        final float dist = (float) Math.sqrt(dx * dx + dz * dz);
                        if (dist >= radius) {
                            continue;
                        }
                        // A twig directly on the entity's centre gets a zero push direction
                        // instead of a division by zero.
                        final float inv = dist > 0.001F ? 1.0F / dist : 0.0F;
                        // Strength falls from 1 at the centre to 0 at the radius; for example,
                        // 0.375 within 0.75 gives 0.5.
                        twig.push((float) dx * inv, (float) dz * inv, 1.0F - dist / radius);
                    }
                }
            }
        }
    }

    /**
     * Compares every live twig one by one and returns null when there are none.
     */
    public static @Nullable Vec3 nearest(final Vec3 from) {
        Vec3 best = null;
        for (final Trunk trunk : TRUNKS.values()) {
            for (final TwigParticle twig : trunk.twigs) {
                final Vec3 at = new Vec3(twig.posX(), twig.posY(), twig.posZ());
                if (best == null || at.distanceToSqr(from) < best.distanceToSqr(from)) {
                    best = at;
                }
            }
        }
        return best;
    }

    public static void clear() {
        for (final Trunk trunk : TRUNKS.values()) {
            trunk.discard();
        }
        TRUNKS.clear();
        twigCount = 0;
        // Forgetting the level and sprite makes the next tick record them afresh.
        trackedLevel = null;
        trackedSprite = null;
    }

    public static int count() {
        return twigCount;
    }

    static float animationTime(final float partialTick) {
        return time + partialTick;
    }

    static float windStrength(final float partialTick) {
        // A clear sky gives 0.12, and full rain with thunder gives up to 0.312.
        return Mth.lerp(partialTick, windO, wind) * 0.12F;
    }

    static float edgeScale(final double x, final double z) {
        final float dist = (float) Math.sqrt(Mth.square(x - centerX) + Mth.square(z - centerZ));
        // Returns 1 within 19 blocks, 0 at 24 or more; 21.5 blocks gives 0.5.
        return 1.0F - Mth.clamp((dist - (RADIUS - 5.0F)) / 5.0F, 0.0F, 1.0F);
    }
}
