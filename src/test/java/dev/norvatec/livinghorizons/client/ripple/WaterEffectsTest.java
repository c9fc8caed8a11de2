/*
 * Runs a small loaded world through WorldScene and checks that each water effect shows up as live
 * particles of its own class near the spot that should make it. The effects are rain rings on a
 * river, ripples and splashes from a cow, bow waves from a paddled boat, surf and swash on the
 * beach, spray off rock, crests on open sea, and spray and foam under the spawn spring. All tests
 * share one static config, so each test that changes a setting puts it back before its assertions
 * can fail. They also share one world and one player, and each test first moves the player to its
 * own patch of water.
 */
package dev.norvatec.livinghorizons.client.ripple;

import static dev.norvatec.livinghorizons.client.WorldScene.level;
import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.most;
import static dev.norvatec.livinghorizons.client.WorldScene.near;
import static dev.norvatec.livinghorizons.client.WorldScene.rain;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ripples, wakes, splashes, surf, ocean crests and waterfalls, each made by the tick in a small scene. */
class WaterEffectsTest {
    /**
     * The world is built once in this directory and shared by every test in the class.
     */
    @TempDir
    static Path gameDir;
    /**
     * This is the live config instance, so a change made here takes effect on the next tick.
     */
    static LivingHorizonsConfig cfg;
    /** The beach before the ocean bay to the south. */
    static BlockPos beach;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
        cfg = LivingHorizonsConfig.get();
        // The beach is the cell one block north of the water that WorldScene.water finds for these
        // arguments. The bay therefore starts one block south of it.
        beach = WorldScene.water(20, 90, 0, 1).offset(0, 0, -1);
    }

    /** A water surface three blocks into the river east of the spawn, at row z. */
    static BlockPos river(int z) {
        return WorldScene.water(10, z, 1, 0).offset(3, 0, 0);
    }

    @Test
    void rainDropsRingTheWaterThroughTheLevelHook() {
        BlockPos river = river(0);
        // The ripple switch is off while it rains. The assertion still needs more than five ripple
        // particles within 12 blocks, so rain rings must come without that switch.
        cfg.waterRipples = false;
        stand(river.getX() - 5, river.getZ());
        rain(1);
        tick(10);
        rain(0);
        // The switch is restored before the assertion so that a failure cannot leave it off for
        // the later tests.
        cfg.waterRipples = true;
        assertTrue(near(RippleParticle.class, river, 12) > 5);
    }

    /**
     * Spawns a cow at an exact position and adds it to the level. The cow then moves and falls
     * under the normal entity tick.
     */
    static Mob cow(double x, double y, double z) {
        Mob cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(x, y, z);
        level.addFreshEntity(cow);
        return cow;
    }

    @Test
    void swimmingMobsRippleAndFallingOnesSplash() {
        BlockPos at = river(40);
        stand(at.getX() - 6, at.getZ());
        Mob swimmer = cow(at.getX() + 0.5, at.getY() + 0.2, at.getZ() + 0.5);
        // The cow is sent 30 blocks south along the river so that it keeps swimming through the 30
        // ticks.
        swimmer.getNavigation().moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 30.5, 1.0);
        tick(30);
        // The cow must be floating, wet but not under the surface, before its ripples count.
        assertTrue(swimmer.isInWater() && !swimmer.isUnderWater());
        assertTrue(near(RippleParticle.class, swimmer.blockPosition(), 3) > 0);
        swimmer.discard();

        at = river(30);
        Mob faller = cow(at.getX() + 0.5, at.getY() + 4, at.getZ() + 0.5);
        // The loop waits at most 40 ticks for the cow to land. The tick after it gives the splash
        // one tick to spawn.
        for (int i = 0; i < 40 && !faller.isInWater(); i++) tick(1);
        tick(1);
        // A splash needs at least three ripples within 2 blocks, where a swimmer needs only one.
        assertTrue(near(RippleParticle.class, faller.blockPosition(), 2) >= 3);
        faller.discard();
    }

    @Test
    void paddledBoatsThrowBowWaves() {
        BlockPos at = river(-40);
        AbstractBoat boat = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
        // The boat is placed at the middle of the cell, half a block up, with a yaw of 180.
        boat.snapTo(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 180, 0);
        level.addFreshEntity(boat);
        mc.player.startRiding(boat, true, true);
        // Only the third input flag is set, so the boat is paddled forward for the whole 30 ticks.
        boat.setInput(false, false, true, false);
        tick(30);
        mc.player.stopRiding();
        boat.discard();
        // The check runs after the boat is gone, so the wake particles must outlive it.
        assertTrue(near(WakeParticle.class, boat.blockPosition(), 12) > 0);
    }

    @Test
    void surfBreaksOnTheShoreWithSwashOnBeachesAndSprayOffRock() {
        // Every crest breaks at full budget (fewer are skipped below it), and no falls spray.
        cfg.rippleAmount = 1;
        cfg.waterfalls = false;
        // The rock is found six blocks east of the beach in the same way as the beach itself.
        BlockPos rock = WorldScene.water(beach.getX() + 6, 90, 0, 1).offset(0, 0, -1);
        // Stone in that shore cell gives the surf a rock face to spray off, next to the sand of
        // the beach.
        WorldScene.set(rock, Blocks.STONE.defaultBlockState());
        stand(beach.getX(), beach.getZ());
        int started = Shoreline.surfStarted;
        // The spray count near the rock goes through WorldScene.most over 120 ticks, and the test
        // needs that result to be above zero.
        long spray = most(120, () -> near(SprayParticle.class, rock, 3));
        cfg.waterfalls = true;
        cfg.rippleAmount = 0.6;
        assertTrue(Shoreline.surfStarted > started);
        assertTrue(near(SurfParticle.class, beach, 20) > 0);
        assertTrue(near(SwashParticle.class, beach, 20) > 0);
        assertTrue(spray > 0);
    }

    @Test
    void crestsReachEveryShoreFaceOncePerPeriodAtFullBudget() {
        cfg.rippleAmount = 1;
        // The player stands two blocks north of the beach.
        stand(beach.getX(), beach.getZ() - 2);
        // Four ticks pass before counting starts.
        tick(4);
        // Three back-to-back windows of 60 ticks each. Equal, nonzero counts in all three mean
        // that the crests repeat on a fixed period and that none are skipped at full budget.
        int[] started = new int[3];
        for (int i = 0; i < started.length; i++) {
            int before = Shoreline.surfStarted;
            tick(60);
            started[i] = Shoreline.surfStarted - before;
        }
        cfg.rippleAmount = 0.6;
        assertTrue(started[0] > 0);
        assertEquals(started[0], started[1]);
        assertEquals(started[0], started[2]);
    }

    @Test
    void crestsMarchOnTheOpenOcean() {
        BlockPos sea = WorldScene.water(30, 170, 0, 1);
        // Flying keeps the player hovering three blocks over the sea instead of sinking while the
        // crests are counted.
        mc.player.getAbilities().flying = true;
        mc.player.snapTo(sea.getX() + 0.5, sea.getY() + 3, sea.getZ() + 0.5);
        tick(20);
        mc.player.getAbilities().flying = false;
        assertTrue(near(WaveCrestParticle.class, sea, 60) > 10);
    }

    @Test
    void theSpringNearTheSpawnFallsIntoItsPondWithSprayAndFoam() {
        // The chunk generator reports where it placed the spring.
        BlockPos spring = level.getChunkSource().generator().spring();
        stand(0, 0);
        tick(120);
        // The cell three blocks below the spring and one to the south must hold flowing water,
        // which shows the fall has formed in the 120 ticks.
        BlockPos fall = spring.offset(0, -3, 1);
        assertTrue(level.getFluidState(fall).is(FluidTags.WATER) && !level.getFluidState(fall).isSource());
        assertTrue(near(SprayParticle.class, fall, 8) > 0);
        assertTrue(near(FallFoamParticle.class, fall, 8) > 0);
    }
}
