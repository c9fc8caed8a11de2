/*
 * Starts a scene and stands the player on a fixed column, then ticks five times. It checks the
 * live tuft particles: more than 20 flowers, more than 100 plain tufts, and a total equal to the
 * mod's own count.
 */
package dev.norvatec.livinghorizons.client.grass;

import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grass tufts and mini flowers around the camera. */
class GrassTuftsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
    }

    @Test
    void tuftsAndMiniFlowersGrowOnTheGrassAroundTheCamera() {
        stand(100, 80);
        tick(5);
        List<TuftParticle> tufts = mc.particleEngine.live(TuftParticle.class);
        assertTrue(tufts.stream().filter(t -> t.flower).count() > 20);
        assertTrue(tufts.stream().filter(t -> !t.flower).count() > 100);
        // The mod's count must equal the live particles exactly, so spawns and removals are both
        // tracked.
        assertTrue(tufts.size() == GrassTufts.count());
    }
}
