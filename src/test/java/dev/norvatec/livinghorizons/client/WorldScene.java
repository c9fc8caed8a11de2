/*
 * Starts the client once for a test class and keeps the running game and its client level in
 * shared static fields that every other helper reads, so start must run before any of them. The
 * helpers then build a scene. They set the day time and rain directly on the level data, put the
 * player on a column's ground and lay flat floors. They advance the game by ticks, each followed
 * by a rendered frame, and most, until and near read particle counts or conditions between those
 * ticks.
 */
package dev.norvatec.livinghorizons.client;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

/**
 * The start as the host joins it (Fabric, mixins applied, a fresh generated world), and small scenes in it
 * for the per-tick effect tests: where the player stands, the time and the weather, ticks with frames.
 */
public final class WorldScene {
    /**
     * Set by start and null until then, so every helper depends on start having run first.
     */
    public static Minecraft mc;
    public static ClientLevel level;

    private WorldScene() {
    }

    /**
     * Runs the client for three ticks so a world is loaded. It then fixes the time at 6000 and
     * clears the rain, so each test class begins from the same light and weather.
     */
    public static void start(Path gameDir) throws Exception {
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
        level = mc.level;
        time(6000);
        rain(0);
    }

    /**
     * Writes the value straight into the level data and nothing holds it there, so later ticks
     * advance the time from this value.
     */
    public static void time(long dayTime) {
        level.getLevelData().dayTime = dayTime;
    }

    /** Rain from 0 (clear) to 1, held there. */
    public static void rain(float rain) {
        LevelData data = level.getLevelData();
        // Setting the previous rain level too leaves no older level to interpolate from within a
        // frame.
        data.rainLevel = data.oRainLevel = rain;
        data.raining = rain > 0;
        // The large timers keep the weather cycle from changing this state during a test. While it
        // rains, the clear timer is zeroed so it does not hold the weather clear.
        data.clearWeatherTime = rain > 0 ? 0 : 1_000_000;
        data.rainTime = 1_000_000;
    }

    /** The block above the ground of the column (leaves do not count as ground). */
    public static BlockPos surface(int x, int z) {
        // The heightmap gives the first free y above the column's highest motion-blocking non-leaf
        // block. A column whose top ground block is at y 63 gives y 64.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /** Puts the player, standing still, on the ground of the column, and frames once so the camera follows. */
    public static BlockPos stand(int x, int z) {
        BlockPos ground = surface(x, z);
        // Centres the player on the block at the surface y. Zeroing the motion keeps earlier
        // velocity from carrying into the next tick.
        mc.player.snapTo(x + 0.5, ground.getY(), z + 0.5);
        mc.player.setDeltaMovement(0, 0, 0);
        frame();
        return ground;
    }

    public static void frame() {
        // Called after every tick and after each move of the player, so the render-side state
        // follows what just changed.
        mc.gameRenderer.render(mc.getDeltaTracker(), true);
    }

    /** Client ticks (the level and its particles, then the end-of-tick events), each followed by a frame. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            frame();
        }
    }

    /** Ticks as {@link #tick} does and returns the highest count seen after a tick. */
    public static long most(int ticks, LongSupplier count) {
        // Starts at 0, so the result is 0 for zero ticks or for a count that never rises above 0.
        long most = 0;
        for (int i = 0; i < ticks; i++) {
            tick(1);
            most = Math.max(most, count.getAsLong());
        }
        return most;
    }

    /** Ticks as {@link #tick} does until the condition holds after a tick, at most the given ticks. */
    public static boolean until(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            tick(1);
            // The condition is only checked after a tick, so a condition that already holds still
            // costs one tick. The method returns false once the ticks run out, and at once when
            // ticks is 0 or less.
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public static void set(BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
    }

    /** A square floor of the block just under the position, with air for three blocks above it. */
    public static void flat(BlockPos at, int radius, BlockState floor) {
        // Covers (2 * radius + 1) squared columns, for example 25 for a radius of 2. The floor
        // goes one block below the position, with air at y, y + 1 and y + 2 above each column.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                set(at.offset(dx, -1, dz), floor);
                for (int up = 0; up < 3; up++) set(at.offset(dx, up, dz), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** Live particles of the class within the distance of the point. */
    public static long near(Class<? extends Particle> type, BlockPos at, double distance) {
        // Compares squared lengths against the squared distance. The reference point is the
        // block's horizontal centre at its bottom y.
        return mc.particleEngine.live(type).stream()
                .filter(p -> p.position().subtract(at.getX() + 0.5, at.getY(), at.getZ() + 0.5).lengthSqr() < distance * distance)
                .count();
    }

    /** Starts the player walking towards -x over a flat floor of the block laid at the ground of the column. */
    public static void walk(int x, int z, BlockState ground) {
        // Stands first so the floor is laid at the column's ground height. The 25 by 25 floor is
        // centred 10 blocks towards -x, so it spans x - 22 to x + 2.
        BlockPos at = stand(x, z);
        flat(at.offset(-10, 0, 0), 12, ground);
        // Yaw 90 faces -x, so the forward key walks the player along the floor. The key stays down
        // until the caller releases it.
        mc.player.snapTo(x + 0.5, at.getY(), z + 0.5, 90, 0);
        mc.options.keyUp.setDown(true);
    }

    /** The surface block of the first column from (x, z) stepping by (dx, dz) whose surface is water. */
    public static BlockPos water(int x, int z, int dx, int dz) {
        // Checks at most 400 columns. The thrown message names the column after the last one
        // checked, because x and z have already been advanced.
        for (int i = 0; i < 400; i++, x += dx, z += dz) {
            // below() turns the free block above the ground into the surface block itself, which
            // is where water is looked for.
            BlockPos top = surface(x, z).below();
            if (level.getFluidState(top).is(FluidTags.WATER)) return top;
        }
        throw new IllegalStateException("no water from " + x + ", " + z);
    }
}
