/*
 * Keeps a client-side layer of snow caps on the topmost leaf blocks around the camera, with at
 * most one cap particle per x/z column. Each tick moves a shared cover level, then re-checks one
 * line of columns in the square around the camera and creates, updates or removes the caps there,
 * so a full sweep takes range * 2 + 1 ticks. Caps are held in CAPS. On game times divisible by 20,
 * caps that died or left the area are dropped. Cover and a per-position hash set each cap's stage,
 * which picks its sprites, and openSides picks which side faces it draws.
 */
package dev.norvatec.livinghorizons.client.tree;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.sway.LeafSway;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class LeafSnow {

    private static final int RANGE = 20;
    private static final int REDUCED_RANGE = 14;

    private static final int HEIGHT = 40;

    /**
     * Upper bound on tracked caps; once it is reached, further columns get no cap until others are
     * removed.
     */
    private static final int MAX_CAPS = 1400;

    /**
     * Cover starts here and can never drop below it, so cover always stays within [0.3, 1].
     */
    private static final float REST = 0.3F;

    /**
     * Setting the system property livinghorizons.devLeafSnow to true makes both growing and
     * melting ten times faster.
     */
    private static final float SPEED = Boolean.getBoolean("livinghorizons.devLeafSnow") ? 10F : 1F;

    /**
     * Per-tick steps of cover: at normal speed, rising from 0.3 to 1 takes 0.7 * 1200 = 840 ticks,
     * and melting back takes 0.7 * 6000 = 4200 ticks.
     */
    private static final float GROW = SPEED / 1200F;
    private static final float MELT = SPEED / 6000F;

    /**
     * Keyed by BlockPos.asLong(x, 0, z), so a column holds one cap whatever the height of its
     * leaves.
     */
    private static final Map<Long, LeafSnowParticle> CAPS = new HashMap<>();
    /**
     * Scratch positions shared by scanSlice and openSides; openSides reads POS, so POS must hold
     * the leaf block when it is called.
     */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos SIDE = new BlockPos.MutableBlockPos();

    private static final TextureAtlasSprite[][] SPRITES = new TextureAtlasSprite[2][3];
    private static final TextureAtlasSprite[] SIDE_SPRITES = new TextureAtlasSprite[3];
    /**
     * First sprite seen when the arrays were last filled; a different instance means the atlas was
     * rebuilt, and null forces the first fill.
     */
    private static TextureAtlasSprite cached;

    private static ClientLevel lastLevel;
    private static float cover = REST;
    /**
     * Offset of the next column to scan, from 0 up to range * 2.
     */
    private static int slice;

    private LeafSnow() {
    }

    public static void clear() {
        for (LeafSnowParticle cap : CAPS.values()) {
            cap.remove();
        }

        CAPS.clear();
        slice = 0;
    }

    public static String debug() {
        return "caps=" + CAPS.size() + " cover=" + cover;
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;

        ParticleStatus particles = mc.options.particles().get();

        // Whenever the level instance changes, including to or from null, the cap map is emptied
        // and cover restarts at rest.
        if (level != lastLevel) {
            CAPS.clear();

            lastLevel = level;
            cover = REST;
        }

        // With no level, the feature off or minimal particles, every cap is removed and the sweep
        // restarts at its first column.
        if (level == null || !LivingHorizonsConfig.get().leafSnow || particles == ParticleStatus.MINIMAL) {
            clear();

            return;
        }

        LeafSway.tick();

        Vec3 camera = mc.gameRenderer.mainCamera().position();

        BlockPos centre = BlockPos.containing(camera);
        boolean snowing = level.isRaining() && Atmosphere.isCold(level, centre);

        // Grows while snowing, otherwise drifts back towards the resting cover.
        cover = snowing
                ? Math.min(1F, cover + GROW)
                : cover > REST ? Math.max(REST, cover - MELT) : Math.min(REST, cover + GROW);

        int range = particles == ParticleStatus.DECREASED ? REDUCED_RANGE : RANGE;

        scanSlice(level, centre, range);

        // Drops caps that died or whose column centre is more than range + 2 blocks from the
        // camera on x or z; with range 20, a cap 23 blocks away on x goes.
        if (level.getGameTime() % 20L == 0L) {
            Iterator<Map.Entry<Long, LeafSnowParticle>> it = CAPS.entrySet().iterator();

            while (it.hasNext()) {
                LeafSnowParticle cap = it.next().getValue();

                if (!cap.isAlive() || Math.abs(cap.leaves.getX() + 0.5 - camera.x) > range + 2 || Math.abs(cap.leaves.getZ() + 0.5 - camera.z) > range + 2) {
                    cap.remove();

                    it.remove();
                }
            }
        }
    }

    // Scans one x column of the area around the camera per call.
    private static void scanSlice(ClientLevel level, BlockPos centre, int range) {
        // Wraps after the last column, and also catches a slice left past a smaller range, e.g. 30
        // when the range drops from 20 to 14.
        if (slice > range * 2) {
            slice = 0;
        }

        // With range 20, slice 0 scans x = centre - 20 and slice 40 scans x = centre + 20.
        int x = centre.getX() - range + slice++;

        for (int z = centre.getZ() - range; z <= centre.getZ() + range; z++) {
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            long key = BlockPos.asLong(x, 0, z);

            LeafSnowParticle cap = CAPS.get(key);
            int stage = -1;

            POS.set(x, top, z);

            // A cap is wanted only for top leaves within HEIGHT blocks of the camera's y that are
            // cold and in a biome with precipitation; even then stage may return -1 and leave the
            // spot bare.
            if (Math.abs(top - centre.getY()) <= HEIGHT && level.getBlockState(POS).is(BlockTags.LEAVES) && Atmosphere.isCold(level, POS) && level.getBiome(POS).value().hasPrecipitation()) {
                stage = stage(x, top, z);
            }

            // A cap is also removed when the column's top leaf moved to another height; the code
            // below then makes a new cap at the new height.
            if (cap != null && (stage < 0 || cap.leaves.getY() != top)) {
                cap.remove();
                CAPS.remove(key);

                cap = null;
            }

            if (stage >= 0) {
                TextureAtlasSprite sprite = sprite(x, z, stage);
                int sides = openSides(level);

                if (cap == null) {
                    // At the limit the column stays bare until a later sweep finds room.
                    if (CAPS.size() < MAX_CAPS) {
                        cap = new LeafSnowParticle(level, POS.immutable(), sprite, SIDE_SPRITES[stage], stage, sides);

                        Minecraft.getInstance().particleEngine.add(cap);
                        CAPS.put(key, cap);
                    }
                }
                else if (cap.stage != stage || cap.sides != sides) {
                    // The existing particle is reused when only its stage or open sides changed.
                    cap.show(sprite, SIDE_SPRITES[stage], stage, sides);
                }
            }
        }
    }

    // Bit mask of the horizontal sides of POS that are not covered by leaves or full blocks.
    private static int openSides(ClientLevel level) {
        // Bit i stands for LeafSnowParticle.SIDES[i]: north 1, south 2, west 4, east 8.
        int sides = 0;

        for (int i = 0; i < LeafSnowParticle.SIDES.length; i++) {
            BlockState next = level.getBlockState(SIDE.setWithOffset(POS, LeafSnowParticle.SIDES[i]));

            if (!next.is(BlockTags.LEAVES) && !next.isCollisionShapeFullBlock(level, SIDE)) {
                sides |= 1 << i;
            }
        }

        return sides;
    }

    private static int stage(int x, int y, int z) {
        // At resting cover 0.3, depth = 0.435 - 0.9 * hash, so spots with hash above about 0.37
        // stay bare and none gets past stage 1; at full cover depth is at least 0.55, so every
        // qualifying spot reaches stage 2.
        float depth = (cover * 1.45F) - (hash(x, y, z) * 0.9F);

        return depth < 0.1F ? -1 : depth < 0.3F ? 0 : depth < 0.5F ? 1 : 2;
    }

    // Deterministic per-position value in [0, 1].
    private static float hash(int x, int y, int z) {
        // Each coordinate is multiplied by its own 64-bit constant, and the result is scrambled by
        // shifts and another multiply; the low 24 bits are then divided by 2^24 - 1.
        long h = (x * -7046029254386353131L) ^ (y * -4417276706812531889L) ^ (z * 1609587929392839161L);

        h ^= h >>> 31;

        h *= -4658895280553007687L;

        h ^= h >>> 29;

        return (h & 0xFFFFFFL) / 16777215F;
    }

    private static TextureAtlasSprite sprite(int x, int z, int stage) {
        TextureAtlas atlas = ModAtlases.particles();
        TextureAtlasSprite first = atlas.getSprite(id(0, 0));

        // Reload the sprite cache when the atlas has changed.
        if (cached != first) {
            cached = first;

            for (int v = 0; v < 2; v++) {
                for (int s = 0; s < 3; s++) {
                    SPRITES[v][s] = atlas.getSprite(id(v, s));
                }
            }

            for (int s = 0; s < 3; s++) {
                SIDE_SPRITES[s] = atlas.getSprite(Identifier.fromNamespaceAndPath("livinghorizons", "leaf_snow_side_" + s));
            }
        }

        // The fixed y of 7 makes the variant depend only on the column, so it stays the same when
        // the cap's height or stage changes.
        return SPRITES[hash(x, 7, z) < 0.5F ? 0 : 1][stage];
    }

    private static Identifier id(int variant, int stage) {
        return Identifier.fromNamespaceAndPath("livinghorizons", "leaf_snow_" + variant + "_" + stage);
    }
}
