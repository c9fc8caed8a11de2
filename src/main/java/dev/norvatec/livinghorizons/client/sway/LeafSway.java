package dev.norvatec.livinghorizons.client.sway;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;

/**
 * The per-block motion itself. Everything here is a pure function of a world position
 * and a clock.
 * <p>
 * Every leaf block is phased by where it sits in the world plus a slow whole tree wave,
 * so the canopy rolls and flutters instead of swaying as a block.
 */
public final class LeafSway {
    /** peak offset of a leaf, in blocks, scaled by the gust */
    private static final double LEAF_AMPLITUDE = 0.022;

    private static final double TAU = Math.PI * 2.0;

    /** snapshotted once per tick in {@link #tick()} */
    private static boolean on;

    private LeafSway() {
    }

    /** call once per client tick */
    public static void tick() {
        // Snapshotted here so the per-block code reads one consistent value for the whole tick.
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // once Sodium's shader has been seen, follow whether it was patched
        boolean shader = SodiumShaderPatch.seen ? SodiumShaderPatch.active : LivingHorizonsClient.isLivingWorldEnabled();
        on = cfg.enabled && cfg.leavesSway && !SwayMarker.shaderPackActive && shader;
    }

    /** is the leaf animation currently on at all */
    public static boolean on() {
        return on;
    }

    /**
     * The animation clock, in seconds: the wall clock since {@link SodiumShaderPatch#epoch}
     * once Sodium's shader has been seen, the world clock otherwise.
     */
    public static float time(ClientLevel level, float partialTick) {
        if (SodiumShaderPatch.seen) {
            // Wrapped to an hour exactly like the shader's TIME expression; both clocks must use
            // the same wrap or the CPU and shader motion drift apart.
            return (System.currentTimeMillis() - SodiumShaderPatch.epoch) % 3_600_000L * 0.001f;
        }
        // World time wrapped to a day, at 20 ticks per second, so the result stays below 1200
        // seconds.
        return (level.getGameTime() % 24000L + partialTick) / 20.0f;
    }

    /**
     * Offset one leaf block by one emitter position, adding into the given vector.
     * Allocation free; this may only ever <em>add</em>, never set.
     */
    public static void add(double x, double y, double z, float time, Vector3f out) {
        // each axis wrapped into a phase that is stable for negative coordinates too
        double ax = TAU * Math.floorMod((long) Math.floor(x), 128L) / 128.0 + TAU * (x - Math.floor(x)) / 128.0;
        double ay = TAU * Math.floorMod((long) Math.floor(y), 64L) / 64.0 + TAU * (y - Math.floor(y)) / 64.0;
        double az = TAU * Math.floorMod((long) Math.floor(z), 128L) / 128.0 + TAU * (z - Math.floor(z)) / 128.0;

        // slow whole tree gust; the phase differences keep the canopy from moving as one
        double gust = 0.8 + 0.2 * Math.sin(0.47123889803846897 * time + 3.0 * ax + 2.0 * az);

        // the small fast rustle, phased per block
        double rustle = Math.sin(Math.PI * time + 41.0 * ax + 29.0 * az + 7.0 * ay);
        double flutter = Math.sin(7.85398163397446192 * time + 23.0 * ax + 37.0 * az + 5.0 * ay); // 2.5 * PI

        // The peak offset is 0.022 blocks at full gust; y moves 0.4 times as far as z.
        double k = LEAF_AMPLITUDE * gust;
        out.add((float) (rustle * k), (float) (flutter * 0.4 * k), (float) (flutter * k));
    }
}
