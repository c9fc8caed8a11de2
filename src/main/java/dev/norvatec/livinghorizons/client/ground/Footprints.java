/*
 * Leaves footprints behind living entities that walk on snow, sand or mud near the camera. Each
 * client tick it measures how far every entity in range moved across the ground since the last
 * tick and adds that distance to a per-entity Track. Each time the total reaches one stride, it
 * spawns a FootprintParticle, switching between the left and right foot. Tracks are held in a weak
 * map and are all dropped when there is no level, footprints are off, or particles are set to
 * minimal. The two footprint sprites are cached and fetched again when the atlas serves a
 * different boot sprite.
 */
package dev.norvatec.livinghorizons.client.ground;

import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Footprints {
    /**
     * This is 40 blocks squared.
     */
    private static final double RANGE_SQ = 1600.0;

    private static final Identifier BOOT = Identifier.fromNamespaceAndPath("livinghorizons", "footprint_boot");
    private static final Identifier PAW = Identifier.fromNamespaceAndPath("livinghorizons", "footprint_paw");

    /**
     * The weak keys mean this map does not keep removed entities reachable.
     */
    private static final Map<Entity, Track> TRACKS = new WeakHashMap<>();
    private static TextureAtlasSprite boot;
    private static TextureAtlasSprite paw;

    private Footprints() {
    }

    public static void clear() {
        TRACKS.clear();
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null
                || !LivingHorizonsConfig.get().footprints
                || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            TRACKS.clear();
            return;
        }
        Vec3 camera = mc.gameRenderer.mainCamera().position();
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity)
                    || entity.distanceToSqr(camera) > RANGE_SQ) {
                continue;
            }
            // A new Track starts at the entity's current position, so its first tick measures zero
            // movement and is skipped.
            Track track = TRACKS.computeIfAbsent(entity, Track::new);
            double dx = entity.getX() - track.x;
            double dz = entity.getZ() - track.z;
            // The position is stored before the checks below, so each tick measures only the most
            // recent step.
            track.x = entity.getX();
            track.z = entity.getZ();
            double moved = Math.sqrt(dx * dx + dz * dz);
            // Steps over one block are treated as teleports rather than walking. Any skipped step
            // resets the stride count, so the next print needs a full stride.
            if (moved < 0.01 || moved > 1.0
                    || !entity.onGround()
                    || entity.isPassenger()
                    || entity.isInWater()
                    || entity.isSpectator()
                    || entity.isNoGravity()) {
                track.travelled = 0.0;
                continue;
            }
            boolean upright = upright(entity);
            float width = entity.getBbWidth();
            // A 1.8-tall player gets 0.62 × max(0.6, 1.0) = 0.62. A quadruped 0.9 wide gets 0.3 +
            // 0.405 = 0.705.
            double stride = upright
                    ? 0.62 * Math.max(0.6, entity.getBbHeight() / 1.8)
                    : 0.3 + width * 0.45;
            track.travelled += moved;
            if (track.travelled < stride) {
                continue;
            }
            // Subtracting the stride instead of zeroing keeps the leftover distance, so spacing
            // stays even at any speed.
            track.travelled -= stride;
            // The foot flips before printing, so the first print after a new Track is the left
            // one.
            track.left = !track.left;
            // The step length is at least 0.01 here, so dividing by it cannot blow up, and it
            // yields a unit direction.
            print(level, entity, upright, width, (float) (dx / moved), (float) (dz / moved), track.left);
        }
    }

    private static boolean upright(Entity entity) {
        // Players always count as upright. Other entities count as upright only when narrower than
        // 0.75 and taller than 1.4.
        return entity instanceof Player || entity.getBbWidth() < 0.75F && entity.getBbHeight() > 1.4F;
    }

    private static void print(ClientLevel level, Entity entity, boolean upright,
                              float width, float dirX, float dirZ, boolean left) {
        // The direction snaps to its dominant axis, with ties going to X. For example, (0.6, -0.8)
        // becomes (0, -1).
        if (Math.abs(dirX) >= Math.abs(dirZ)) {
            dirX = Math.signum(dirX);
            dirZ = 0.0F;
        } else {
            dirZ = Math.signum(dirZ);
            dirX = 0.0F;
        }
        // The sideways offset is 2/16 of a block, or 3/16 for wide non-upright bodies, and its
        // sign comes from the foot.
        float side = (left ? 1.0F : -1.0F)
                * (!upright && width >= 0.8F ? 3.0F : 2.0F)
                / 16.0F;
        // The offset runs along (-dirZ, dirX), perpendicular to the walk, and is rounded to the
        // 1/16 grid. With x=10.3, direction +X and the left foot, x becomes 165/16 = 10.3125 and z
        // moves +0.125.
        double x = Math.round((entity.getX() - dirZ * side) * 16.0) / 16.0;
        double z = Math.round((entity.getZ() + dirX * side) * 16.0) / 16.0;
        // The ground under the print itself, which its particle checks again every 20 ticks.
        BlockPos pos = BlockPos.containing(
                x,
                entity.getY() - 0.02,
                z);
        BlockState ground = level.getBlockState(pos);
        boolean snow = ground.is(Blocks.SNOW) || ground.is(Blocks.SNOW_BLOCK);
        if (!(snow || ground.is(BlockTags.SAND) || ground.is(Blocks.MUD))) {
            return;
        }
        float r;
        float g;
        float b;
        float alpha;
        int lifetime;
        if (snow) {
            r = 0.72F;
            g = 0.78F;
            b = 0.9F;
            alpha = 0.55F;
            // Snow prints get a fixed bluish tint and last 1600 to 1999 ticks.
            lifetime = 1600 + level.getRandom().nextInt(400);
        } else {
            // Sand and mud prints use the block's map colour darkened to 62% and last 900 to 1199
            // ticks.
            int color = ground.getMapColor(level, pos).col;
            r = (color >> 16 & 0xFF) / 255.0F * 0.62F;
            g = (color >> 8 & 0xFF) / 255.0F * 0.62F;
            b = (color & 0xFF) / 255.0F * 0.62F;
            alpha = 0.6F;
            lifetime = 900 + level.getRandom().nextInt(300);
        }
        Minecraft.getInstance().particleEngine.add(new FootprintParticle(
                level, x, entity.getY(), z, dirX, dirZ, 0.5F,
                sprite(upright || width >= 0.8F),
                r, g, b, alpha,
                lifetime, ground));
    }

    /**
     * Cache refresh works by sprite identity. When the atlas returns a different boot sprite, for
     * example after a reload, both sprites are fetched again.
     */
    private static TextureAtlasSprite sprite(boolean big) {
        TextureAtlas atlas = ModAtlases.particles();
        TextureAtlasSprite current = atlas.getSprite(BOOT);
        if (boot != current) {
            boot = current;
            paw = atlas.getSprite(PAW);
        }
        return big ? boot : paw;
    }

    /**
     * Holds an entity's last seen X and Z, its distance since the last print, and which foot
     * printed last.
     */
    private static final class Track {
        double x;
        double z;
        double travelled;
        boolean left;

        Track(Entity entity) {
            this.x = entity.getX();
            this.z = entity.getZ();
        }
    }
}
