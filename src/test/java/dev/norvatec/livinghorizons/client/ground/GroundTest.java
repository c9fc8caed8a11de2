/*
 * Shares one started scene across its tests, which move the player between fixed columns and tick.
 * They read ground litter counts parsed from the mod's debug string, or count footprint particles
 * near a walked strip. Player position, the pebble amount and the particle setting are shared, so
 * each test sets what it reads before checking.
 */
package dev.norvatec.livinghorizons.client.ground;

import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.near;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ground litter by kind and footprints, with the rules they rest on: the column prefilter and the stride. */
class GroundTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
    }

    static Map<String, Integer> bits() {
        Map<String, Integer> counts = new TreeMap<>();
        // Parses space-separated "name=count" words, and a word without '=' or with a non-numeric
        // count throws.
        for (String entry : GroundBits.debugCounts().split(" ")) counts.put(entry.split("=")[0], Integer.parseInt(entry.split("=")[1]));
        return counts;
    }

    @Test
    void pebblesAndShellsLineTheBeachAndTwigsMushroomsAndLeavesTheForestFloor() {
        // Steps in +z from (20, 90) to the first water column, then stands three columns back on
        // the side it came from.
        BlockPos beach = WorldScene.water(20, 90, 0, 1);
        stand(beach.getX(), beach.getZ() - 3);
        tick(7);
        assertTrue(bits().get("shell") > 0 && bits().get("pebble") > 0);
        stand(15, -130);
        tick(7);
        Map<String, Integer> forest = bits();
        assertTrue(forest.get("twig") > 0 && forest.get("mushroom") > 0 && forest.get("leaf") > 0, forest.toString());
    }

    @Test
    void aLoweredAmountStripsExactlyTheBitsThatNoLongerQualify() {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Sand all round: pebbles on an eighth of the columns at full amount.
        stand(150, -20);
        // The full amount is measured first, then the amount is lowered to a quarter.
        cfg.pebbleAmount = 1;
        tick(7);
        int full = bits().get("pebble");
        cfg.pebbleAmount = 0.25;
        tick(7);
        int lowered = bits().get("pebble");
        // One tick at minimal particles and then back to all forces a fresh build at 0.25.
        // Matching the lowered count shows that lowering removed exactly the bits a fresh build
        // leaves out.
        mc.options.particles().set(ParticleStatus.MINIMAL);
        tick(1);
        mc.options.particles().set(ParticleStatus.ALL);
        tick(7);
        // Set before the assertions, so a failing check still leaves this value in the shared
        // config.
        cfg.pebbleAmount = 0.5;
        assertTrue(lowered < full);
        assertEquals(bits().get("pebble"), lowered);
    }

    /** Walks the player for the ticks along a strip of the block laid at its feet, towards -x; the distance walked. */
    static double walk(int x, int z, BlockState ground, int ticks) {
        WorldScene.walk(x, z, ground);
        tick(ticks);
        mc.options.keyUp.setDown(false);
        tick(5);
        // The start column's centre minus the final x, positive towards -x. The five ticks after
        // releasing the key let the player come to a stop.
        return x + 0.5 - mc.player.getX();
    }

    @Test
    void walkersPressPrintsIntoSandAndSnowOneStrideApart() {
        // A player's stride is 0.62 blocks.
        BlockPos sand = WorldScene.surface(120, 40);
        double walked = walk(120, 40, Blocks.SAND.defaultBlockState(), 60);
        assertTrue(walked > 5);
        // A walk of 6.2 blocks gives floor(6.2 / 0.62) = 10 expected prints, allowed to be off by
        // one. They are counted within 8 blocks of a point 6 blocks towards -x.
        assertEquals(Math.floor(walked / 0.62), near(FootprintParticle.class, sand.offset(-6, 0, 0), 8), 1);
        BlockPos snow = WorldScene.surface(-150, 20);
        walk(-150, 20, Blocks.SNOW_BLOCK.defaultBlockState(), 30);
        // On snow, more than three prints near the start are enough.
        assertTrue(near(FootprintParticle.class, snow, 8) > 3);
    }
}
