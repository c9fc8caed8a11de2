package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns {@link RippleParticle}s and boat {@link WakeParticle}s: call-site decisions only (who ripples, how often); the particles
 * themselves do the drawing and fading. Gated on distance to the camera, the particle setting and the ripple amount.
 */
public final class Ripples {
    /**
     * Frame count for the ring animation; frameIds() builds ring_0 through ring_13 from it, and
     * frames() sizes its array to match.
     */
    private static final int FRAME_COUNT = 14;
    /** Skip entities further than this (3D distance, 48 blocks). */
    private static final double RANGE_SQ = 48.0 * 48.0;

    /**
     * A single shared source for sprite choice, jitter and the rain roll; it only needs to vary,
     * not repeat.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    private static final Identifier[] FRAME_IDS = frameIds();
    /** Foam variants thrown off by a boat's bow wave. */
    private static final Identifier[] FOAM_IDS = {
            Identifier.fromNamespaceAndPath("livinghorizons", "wake_0"),
            Identifier.fromNamespaceAndPath("livinghorizons", "wake_1"),
            Identifier.fromNamespaceAndPath("livinghorizons", "wake_2"),
    };

    /** How far sideways each foam arm spreads relative to the hull direction, also the fraction of speed it drifts out with. */
    private static final float WAKE_SPREAD = 0.36f;

    /**
     * Filled on first use and rebuilt whenever the atlas hands out a different first sprite.
     */
    private static TextureAtlasSprite[] frames;
    private static TextureAtlasSprite[] foam;

    private Ripples() {}

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Bail out before the entity loop when neither feature is on or the particle setting
        // leaves no budget.
        if (level == null || (!cfg.waterRipples && !cfg.boatWakes) || budget(mc) <= 0f) return;
        Vec3 camera = mc.gameRenderer.mainCamera().position();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity.distanceToSqr(camera) > RANGE_SQ || entity.isSpectator()) continue;
            // Boats always count; everything else must be in the water and not under it.
            boolean boat = entity instanceof AbstractBoat;
            if (!boat && !(entity.isInWater() && !entity.isUnderWater())) continue;
            // Speed in the horizontal plane only: a fall into water should not count as movement.
            double speed = Math.sqrt(Mth.square(entity.getX() - entity.xo) + Mth.square(entity.getZ() - entity.zo));
            // A per-entity phase, so a group of mobs spaces its rings apart instead of stamping them in unison.
            int phase = entity.tickCount + entity.getId();
            // A floor so tiny mobs still leave a visible ring: width 0.3 gives 0.3 * 0.35 + 0.3 =
            // 0.405.
            float width = Math.max(0.3f, entity.getBbWidth());

            // A moving boat gets its own bow wave instead of ripples.
            if (boat && cfg.boatWakes && speed > 0.08) {
                bowWave(level, entity, speed, phase);
                continue;
            }

            if (!cfg.waterRipples) continue;
            // Example: speed 0.1 gives interval 3, so one ring every third tick of the entity's
            // phase.
            if (speed > 0.02) {
                // Faster movers ring more often; the ring size does not depend on speed.
                int interval = speed > 0.15 ? 2 : speed > 0.07 ? 3 : 5;
                if (phase % interval != 0) continue;
                // Example: width 1.0 gives a ring of size 0.65 that lives 16 ticks.
                spawnAtSurface(level, entity.getX(), entity.getY(), entity.getZ(), width * 0.35f + 0.3f, 16, 0, 0.8f);
            } else if (!boat && phase % 40 == 0) {
                // Slow idle ripple, kept separate from the moving rings
                spawnAtSurface(level, entity.getX(), entity.getY(), entity.getZ(), width * 0.3f + 0.25f, 20, 0, 0.6f);
            }
        }
    }

    /**
     * The foam a boat throws off either bow, spreading out behind it.
     */
    private static void bowWave(ClientLevel level, Entity boat, double speed, int phase) {
        // Above 1 block/tick it is a teleport rather than a boat moving.
        if (speed > 1.0 || phase % (speed > 0.25 ? 1 : 2) != 0) return;
        double surface = surfaceAt(level, boat.getX(), boat.getY(), boat.getZ());
        if (Double.isNaN(surface)) return;
        TextureAtlasSprite[] sprites = foam();
        // A unit vector along the direction of travel.
        float hx = (float) ((boat.getX() - boat.xo) / speed);
        float hz = (float) ((boat.getZ() - boat.zo) / speed);
        // Foam grows with speed above the wake threshold.
        float strength = (float) Mth.clamp((speed - 0.08) / 0.3, 0.0, 1.0);
        // Read the water color at the block the boat sits in.
        int tint = BiomeColors.getAverageWaterColor(level, boat.blockPosition());
        int lifetime = 34 + Math.round(strength * 16);
        // One arm per side: pointing backwards and outwards, drifting away from the hull.
        for (int side = -1; side <= 1; side += 2) {
            // (sx, sz) is the travel direction turned 90 degrees; side -1 and +1 pick the two
            // bows.
            float sx = -hz * side;
            float sz = hx * side;
            // Backwards plus 0.36 sideways. Because the two parts are perpendicular, len is always
            // sqrt(1 + 0.1296), about 1.063, and never zero.
            float armX = -hx + sx * WAKE_SPREAD;
            float armZ = -hz + sz * WAKE_SPREAD;
            float len = Mth.sqrt(armX * armX + armZ * armZ);
            // Spawned 0.7 ahead of the boat's centre and 0.55 out to each side.
            double x = boat.getX() + hx * 0.7 + sx * 0.55;
            double z = boat.getZ() + hz * 0.7 + sz * 0.55;
            // The sideways drift scales with speed: at 0.3 blocks per tick each arm moves out
            // 0.108 per tick.
            double drift = speed * WAKE_SPREAD;
            Minecraft.getInstance().particleEngine.add(new WakeParticle(level, x, surface, z,
                    armX / len, armZ / len, sx * drift, sz * drift,
                    sprites[RANDOM.nextInt(sprites.length)], tint, strength, lifetime));
        }
    }

    /** A splash: a bigger leading ring plus a couple of delayed follow-ups so it visibly blooms outward. */
    public static void splash(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        // Ripples are client particles, so a splash in any other level is ignored.
        if (!(entity.level() instanceof ClientLevel level)) return;

        if (!LivingHorizonsConfig.get().waterRipples || Exclusions.active() || budget(mc) <= 0f) return;
        if (entity.distanceToSqr(mc.gameRenderer.mainCamera().position()) > RANGE_SQ) return;

        // The base ring is held to 0.4..0.6, whatever the entity's width.
        float base = Mth.clamp(entity.getBbWidth() * 0.4f + 0.3f, 0.4f, 0.6f);
        // Downward speed scales the splash: a slow entry is smaller, a hard drop bigger (capped).
        float impact = (float) Mth.clamp(-entity.getDeltaMovement().y * 1.5, 0.8, 1.2);
        for (int i = 0; i < 3; i++) {
            // Ring i grows by 0.18, lives 3 ticks longer, starts 4 ticks later and is fainter: i =
            // 2 is base + 0.36, 24 ticks, delay 8, alpha 0.6.
            spawnAtSurface(level, entity.getX(), entity.getY(), entity.getZ(), (base + i * 0.18f) * impact, 18 + i * 3, i * 4, 0.9f - i * 0.15f);
        }
    }

    /** A raindrop that hit water: a tiny, short-lived ripple. */
    public static void rainDrop(ClientLevel level, double x, double y, double z) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        Minecraft mc = Minecraft.getInstance();
        if (!cfg.rainRipples || Exclusions.active()) return;

        float budget = budget(mc);
        // The chance to keep a drop is budget * 0.45: 45% at budget 1, 22.5% at half budget.
        if (budget <= 0f || RANDOM.nextFloat() > budget * 0.45f) return; // drizzle, not mist-on-ocean
        // Sample just below the drop; only the top water block of a column gets a ripple.
        BlockPos pos = BlockPos.containing(x, y - 0.05, z);
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER) || level.getFluidState(pos.above()).is(FluidTags.WATER)) return;

        float surface = pos.getY() + fluid.getHeight(level, pos);
        // Size 0.12..0.22 and a lifetime of 10..13 ticks.
        add(level, x, surface, z, 0.12f + RANDOM.nextFloat() * 0.10f, 10 + RANDOM.nextInt(4), 0, 0.6f);
    }

    /** A one-off expanding ring at a supplied surface height. */
    public static void ring(ClientLevel level, double x, double surfaceY, double z, float size) {
        if (!LivingHorizonsConfig.get().waterRipples || budget(Minecraft.getInstance()) <= 0f) return;

        add(level, x, surfaceY, z, size, 16, 0, 0.85f);
    }

    /** Drops the particle on the actual water surface under (x,z), never in the air above it. */
    private static void spawnAtSurface(ClientLevel level, double x, double y, double z, float size, int lifetime, int delay, float alpha) {
        double surface = surfaceAt(level, x, y, z);
        if (Double.isNaN(surface)) return;
        // A little horizontal scatter so grouped movers don't ring in the same spot.
        double jx = (RANDOM.nextDouble() - 0.5) * 0.2;
        double jz = (RANDOM.nextDouble() - 0.5) * 0.2;
        add(level, x + jx, surface, z + jz, size, lifetime, delay, alpha);
    }

    /**
     * The top of the water column at (x,z) near y, looking one block down and up to three blocks up: NaN if there is no water
     * there or its surface is not open to the air.
     */
    private static double surfaceAt(ClientLevel level, double x, double y, double z) {
        // Also trying the block below lets an entity whose position is just above the water line
        // still find it.
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y, z).mutable();
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER)) fluid = level.getFluidState(pos.move(0, -1, 0));
        if (!fluid.is(FluidTags.WATER)) return Double.NaN;
        // Climbs at most three blocks. If water still lies above after that, the check below
        // returns NaN.
        for (int i = 0; i < 3 && level.getFluidState(pos.above()).is(FluidTags.WATER); i++) pos.move(0, 1, 0);
        if (!level.getFluidState(pos.above()).is(FluidTags.WATER)
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
            // Read again because pos may have moved up the column.
            fluid = level.getFluidState(pos);
            return pos.getY() + fluid.getHeight(level, pos);
        }
        return Double.NaN;
    }

    private static void add(ClientLevel level, double x, double surfaceY, double z, float size, int lifetime, int delay, float alpha) {
        TextureAtlasSprite[] sprites = frames();
        if (sprites == null) return;
        // Lift the quad slightly off the surface.
        Minecraft.getInstance().particleEngine.add(new RippleParticle(level, x, surfaceY + 0.008, z, sprites, size, lifetime, delay, alpha));
    }

    /**
     * Zero at MINIMAL, halved at DECREASED: rippleAmount 0.8 on DECREASED gives 0.4.
     */
    private static float budget(Minecraft mc) {
        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) return 0f;
        float amount = (float) LivingHorizonsConfig.get().rippleAmount;
        return status == ParticleStatus.DECREASED ? amount * 0.5f : amount;
    }

    private static TextureAtlasSprite[] frames() {
        TextureAtlas atlas = ModAtlases.particles();
        // Re-grab once the atlas has been recreated (resource reload) so we never hold dead sprites
        TextureAtlasSprite first = atlas.getSprite(FRAME_IDS[0]);
        // Only the first sprite is compared, by identity, to detect a rebuilt atlas.
        if (frames == null || frames[0] != first) {
            TextureAtlasSprite[] sprites = new TextureAtlasSprite[FRAME_COUNT];
            for (int i = 0; i < FRAME_COUNT; i++) sprites[i] = atlas.getSprite(FRAME_IDS[i]);
            frames = sprites;
        }
        return frames;
    }

    private static TextureAtlasSprite[] foam() {
        TextureAtlas atlas = ModAtlases.particles();
        TextureAtlasSprite first = atlas.getSprite(FOAM_IDS[0]);
        if (foam == null || foam[0] != first) {
            TextureAtlasSprite[] sprites = new TextureAtlasSprite[FOAM_IDS.length];
            for (int i = 0; i < FOAM_IDS.length; i++) sprites[i] = atlas.getSprite(FOAM_IDS[i]);
            foam = sprites;
        }
        return foam;
    }

    private static Identifier[] frameIds() {
        Identifier[] ids = new Identifier[FRAME_COUNT];
        for (int i = 0; i < FRAME_COUNT; i++) ids[i] = Identifier.fromNamespaceAndPath("livinghorizons", "ring_" + i);
        return ids;
    }
}
