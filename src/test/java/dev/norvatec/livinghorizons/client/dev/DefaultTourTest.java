/*
 * Runs the whole default tour once for the class through DevRun, capped at 2000 ticks. The tests
 * then read only what that single run left behind, so their order does not matter. They check the
 * saved level's seed, the creative player, the set and number of screenshots, the tick total in
 * the launcher's report, and the log lines DevRun captured.
 */
package dev.norvatec.livinghorizons.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The screenshot tour's default run from the start command, with the close-ups and settings pages added:
 * the mod creates its world from the title screen, takes every shot it names, logs its diagnostics and stops.
 */
class DefaultTourTest {
    @TempDir
    static Path gameDir;
    static String report;
    static Minecraft mc;

    @BeforeAll
    static void run() throws Exception {
        // 2000 is only a cap, so a stuck run still ends. The tour is expected to stop itself at
        // 900 ticks, which the report check enforces.
        report = DevRun.start(gameDir, "2000", "devShots=true", "devNewWorld=Test", "devCloseUps=true", "devScreen=true");
        mc = Minecraft.getInstance();
    }

    @Test
    void worldIsCreatedFromTheTitleScreenWithTheFixedSeed() throws Exception {
        Properties dat = new Properties();
        // level.dat is loaded as a properties file, and its seed entry is compared as text with
        // the fixed value.
        try (Reader in = Files.newBufferedReader(gameDir.resolve("saves/Test/level.dat"))) {
            dat.load(in);
        }
        assertEquals("20261103", dat.getProperty("seed"));
        assertNotNull(mc.level);
        assertEquals(GameType.CREATIVE, mc.player.gameMode());
        // No world exists under the default name, which shows the named world was the only one
        // created.
        assertFalse(Files.exists(gameDir.resolve("saves/New World")));
    }

    @Test
    void runTakesEveryShotThenTheCloseUpsAndPagesAndStops() throws Exception {
        DevRun.assertShots(gameDir, "lh_0.png", "lh_1.png", "lh_2.png", "lh_3.png", "lh_4.png", "lh_5.png", "lh_6.png",
                "lh_6a.png", "lh_close_leaf.png", "lh_close_pebble.png", "lh_close_twig.png", "lh_close_mushroom.png",
                "lh_settings_0.png", "lh_settings_1.png", "lh_settings_2.png", "lh_settings_3.png");
        try (var files = Files.list(gameDir.resolve("screenshots"))) {
            // Exactly sixteen files means the listed shots are there and nothing else was written.
            assertEquals(16, files.count());
        }
        // 200 ticks to settle, 7 shots of 60 ticks, 4 close-ups of 40, 4 pages of 30.
        assertTrue(report.startsWith("Started under fabric, ran 900 ticks"), report);
        // The client is no longer running, so the mod stopped it before the cap.
        assertFalse(mc.isRunning());
        assertEquals(1, DevRun.logged("Living Horizons dev shots: done, exiting").size());
        assertTrue(DevRun.logged("could not open settings page").isEmpty());
    }

    @Test
    void diagnosticsAndShotLinesCarryTheModsCounts() {
        // Every 40 ticks from the first shot on: t = 0 .. 680.
        DevRun.assertDiagnostics(18);
        // The first diagnostic line must already report a nonzero tuft count and live tuft
        // particles.
        assertTrue(DevRun.logged("LHDIAG ").getFirst().matches(".*TUFTS=[1-9]\\d* .*TuftParticle=[1-9].*"));
        List<String> shots = DevRun.logged("Living Horizons dev shot ");
        assertEquals(7, shots.size());
        // There is one line per tour shot, giving the shot's single digit and the frame rate.
        for (String line : shots) assertTrue(line.matches(".*dev shot \\d at \\d+ fps"), line);
        assertEquals(4, DevRun.logged("Living Horizons dev shots: close-up of ").size());
    }
}
