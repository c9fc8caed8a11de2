package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.life.AmbientLife;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Spray, foam, mist and ripples where falling water lands on a pool or on solid ground.
 *
 * Landings are found by scanning one x-slice of the area around the camera per tick; the
 * length of the fall above a landing sets its strength. Each tick the landings closest to
 * the camera get effects.
 */
public final class Waterfalls {
    /**
     * The scan covers ±RANGE in x and z and ±DEPTH in y around the camera block.
     */
    private static final int RANGE = 24;
    private static final int DEPTH = 16;
    /** How far up a fall is measured when working out its strength. */
    private static final int MAX_FALL = 24;
    /** Landings given effects per tick, closest first. */
    private static final int MAX_ACTIVE = 12;

    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Keyed by the packed position of the lowest falling-water block, just above the landing.
     */
    private static final Map<Long, Impact> IMPACTS = new HashMap<>();
    /**
     * Reused every tick and cleared before each refill.
     */
    private static final List<Impact> ACTIVE = new ArrayList<>();
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

    /** Droplet sprite used for the spray. */
    static final Identifier DROPLET = Identifier.fromNamespaceAndPath("livinghorizons", "droplet");

    /** Foam sprites, one picked at random per foam particle. */
    private static final Identifier[] FOAM = {
            Identifier.fromNamespaceAndPath("livinghorizons", "fall_foam_0"),
            Identifier.fromNamespaceAndPath("livinghorizons", "fall_foam_1"),
            Identifier.fromNamespaceAndPath("livinghorizons", "fall_foam_2"),
    };

    private static final class Impact {
        final double x, y, z;
        final float strength;
        final boolean pool;
        /** Biome water colour at the landing. */
        final int tint;
        int seen;

        Impact(double x, double y, double z, float strength, boolean pool, int tint, int seen) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.strength = strength;
            this.pool = pool;
            this.tint = tint;
            this.seen = seen;
        }
    }

    private static int slice;
    private static int cycle;

    private Waterfalls() {
    }

    /**
     * Runs every tick while disabled or without a level, so re-enabling starts a new sweep from
     * the first slice.
     */
    public static void clear() {
        IMPACTS.clear();
        slice = 0;
    }

    /** Number of known landings, for debug output. */
    public static String debug() {
        return "falls=" + IMPACTS.size();
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        ParticleStatus particles = mc.options.particles().get();
        // Any of these conditions turns the effects off and drops all known landings.
        if (level == null || !LivingHorizonsConfig.get().waterfalls
                || particles == ParticleStatus.MINIMAL) {
            clear();
            return;
        }

        Vec3 camera = mc.gameRenderer.mainCamera().position();
        scanSlice(level, BlockPos.containing(camera));
        if (IMPACTS.isEmpty()) {
            return;
        }

        ACTIVE.clear();
        ACTIVE.addAll(IMPACTS.values());
        // Squared distance is enough to order the landings.
        ACTIVE.sort(Comparator.comparingDouble(i -> Mth.square(i.x - camera.x)
                + Mth.square(i.y - camera.y) + Mth.square(i.z - camera.z)));
        // A half-amount burst still shows every fall; only the denseness is spent.
        float amount = particles == ParticleStatus.DECREASED ? 0.5f : 1.0f;
        // Only the nearest MAX_ACTIVE get effects each tick; farther landings stay tracked.
        for (int i = 0; i < Math.min(MAX_ACTIVE, ACTIVE.size()); i++) {
            spray(level, ACTIVE.get(i), amount);
        }
    }

    /**
     * One x-slice of the range is scanned per tick; after a full sweep, landings that were
     * not seen again are dropped.
     */
    private static void scanSlice(ClientLevel level, BlockPos centre) {
        // slice runs 0..2*RANGE, so a full sweep takes 49 ticks, each checking 49 by 33 positions.
        // The centre follows the camera, so each slice is taken relative to the camera at that
        // tick.
        int x = centre.getX() - RANGE + slice;
        for (int z = centre.getZ() - RANGE; z <= centre.getZ() + RANGE; z++) {
            for (int y = centre.getY() - DEPTH; y <= centre.getY() + DEPTH; y++) {
                FluidState fluid = level.getFluidState(POS.set(x, y, z));
                if (!falling(fluid)) continue;

                FluidState below = level.getFluidState(POS.set(x, y - 1, z));
                // Only the lowest falling block in a column counts as a landing.
                if (falling(below)) continue;

                boolean pool = below.is(FluidTags.WATER);
                // POS still points at the block below, so this tests that block's top face.
                boolean ground = !pool && level.getBlockState(POS)
                        .isFaceSturdy(level, POS, Direction.UP);
                if (!pool && !ground) continue;

                // drop counts falling blocks from here upward, capped at MAX_FALL, though strength
                // stops growing at 8.
                int drop = 1;
                while (drop < MAX_FALL && falling(level.getFluidState(POS.set(x, y + drop, z)))) {
                    drop++;
                }
                // On a pool the landing sits on the water surface, on ground at the block top.
                double surfaceY = pool
                        ? y - 1 + below.getHeight(level, POS.set(x, y - 1, z))
                        : y;

                long key = BlockPos.asLong(x, y, z);
                Impact old = IMPACTS.get(key);
                // Drop 1 gives 0.25 (clamped up from 0.125), drop 4 gives 0.5, and drop 8 or more
                // gives 1.0.
                float strength = Mth.clamp(drop / 8.0f, 0.25f, 1.0f);
                // An unchanged landing only has its seen mark refreshed. A change of strength or
                // kind replaces it, with a fresh tint and surface height.
                if (old != null && old.strength == strength && old.pool == pool) {
                    old.seen = cycle;
                } else {
                    IMPACTS.put(key, new Impact(x + 0.5, surfaceY, z + 0.5, strength, pool,
                            BiomeColors.getAverageWaterColor(level, POS.set(x, y, z)), cycle));
                }
            }
        }

        if (++slice > RANGE * 2) {
            slice = 0;
            // done is the cycle just finished. Landings seen during it have seen == done and are
            // kept.
            int done = cycle++;
            IMPACTS.values().removeIf(i -> i.seen < done);
        }
    }

    private static boolean falling(FluidState fluid) {
        return fluid.is(FluidTags.WATER) && !fluid.isSource()
                && fluid.hasProperty(FlowingFluid.FALLING)
                && fluid.getValue(FlowingFluid.FALLING);
    }

    private static void spray(ClientLevel level, Impact impact, float amount) {
        // Counts and chances use the scaled strength, while droplet speeds and radii use the raw
        // one. Reduced particles therefore thin the effect without weakening each drop.
        float strength = impact.strength * amount;
        TextureAtlas atlas = ModAtlases.particles();
        var particles = Minecraft.getInstance().particleEngine;

        // A ring of droplets thrown up and out around the landing.
        TextureAtlasSprite droplet = atlas.getSprite(DROPLET);
        // Adding a random fraction rounds stochastically: strength 0.5 gives 2 or 3 drops, 2.5 on
        // average.
        int drops = (int) (strength * 5 + RANDOM.nextFloat());
        for (int i = 0; i < drops; i++) {
            double a = RANDOM.nextDouble() * Mth.TWO_PI;
            double r = 0.45 + RANDOM.nextDouble() * 0.25;
            double dx = Math.cos(a), dz = Math.sin(a);
            double out = 0.03 + 0.06 * RANDOM.nextDouble() * impact.strength;
            double up = 0.12 + 0.18 * RANDOM.nextDouble() * impact.strength;
            particles.add(new SprayParticle(level, impact.x + dx * r, impact.y + 0.05,
                    impact.z + dz * r, dx * out, up, dz * out, droplet, impact.tint));
        }

        // Ground landings get droplets only.
        if (!impact.pool) {
            return;
        }

        if (RANDOM.nextFloat() < 0.3f + 0.6f * strength) {
            double a = RANDOM.nextDouble() * Mth.TWO_PI;
            double r = RANDOM.nextDouble() * (0.4 + 0.5 * impact.strength);
            particles.add(new FallFoamParticle(level, impact.x + Math.cos(a) * r, impact.y,
                    impact.z + Math.sin(a) * r,
                    atlas.getSprite(FOAM[RANDOM.nextInt(FOAM.length)]), impact.tint));
        }

        // Mist on stronger falls, drifting off to one side.
        if (impact.strength >= 0.5f && RANDOM.nextFloat() < 0.2f * strength) {
            double a = RANDOM.nextDouble() * Mth.TWO_PI;
            double r = 0.6 + RANDOM.nextDouble() * 0.5;
            // The drift vector is fixed, so all mist drifts the same way.
            double out = 0.04 * strength, drift = 0.02 * strength;
            level.addParticle(ParticleTypes.CLOUD,
                    impact.x + Math.cos(a) * r, impact.y + 0.1 + RANDOM.nextDouble() * 0.6,
                    impact.z + Math.sin(a) * r,
                    out * Math.cos(a) + AmbientLife.WIND_X * drift, 0.015 + 0.02 * RANDOM.nextDouble(),
                    out * Math.sin(a) + AmbientLife.WIND_Z * drift);
        }

        // Occasional ripple rings on the pool around the landing.
        if (RANDOM.nextFloat() < 0.3f * strength) {
            // The ring centre is jittered within ±0.4 blocks of the landing.
            Ripples.ring(level, impact.x + (RANDOM.nextDouble() - 0.5) * 0.8, impact.y,
                    impact.z + (RANDOM.nextDouble() - 0.5) * 0.8, 0.55f + 0.35f * impact.strength);
        }
    }
}
