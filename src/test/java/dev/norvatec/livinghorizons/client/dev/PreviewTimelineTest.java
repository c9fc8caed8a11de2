/*
 * Starts the client with a one-tick cap so the launcher returns almost at once, then drives the
 * game itself. It ticks and renders until the mod stops the client or 2000 ticks pass. After each
 * tick it lists the screenshots folder and records, for each name the first time it appears, the
 * tick count, the config's vignette flag and the player's yaw and pitch. The tests check the
 * timing and camera of each recorded shot against the clip schedule.
 */
package dev.norvatec.livinghorizons.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preview clips' timeline ({@code -Dlivinghorizons.devPreview=plains}, only the {@code vignette} compare clip
 * and the {@code plant_sway} animated clip), stepped tick by tick: which shot is written on which tick, with the
 * feature on or off and the camera pinned to the clip's look.
 */
class PreviewTimelineTest {
    @TempDir
    static Path gameDir;
    record Shot(int tick, boolean vignette, float yaw, float pitch) {
    }
    static final Map<String, Shot> SHOTS = new TreeMap<>();
    /**
     * Holds the count at which the loop stopped, and is read by the last test.
     */
    static int ticks;

    @BeforeAll
    static void run() throws Exception {
        DevRun.start(gameDir, "1", "devShots=true", "devNewWorld=Test", "devPreview=plains",
                "devPreviewOnly=vignette,plant_sway");
        Minecraft mc = Minecraft.getInstance();
        File screenshots = gameDir.resolve("screenshots").toFile();
        // Counting starts at 1 to include the tick the launcher ran under its cap of one, so ticks
        // ends as the total number of ticks run.
        for (ticks = 1; mc.isRunning() && ticks < 2000; ) {
            mc.tick();
            mc.gameRenderer.render(mc.getDeltaTracker(), true);
            ticks++;
            String[] names = screenshots.list();
            // list returns null while the screenshots folder does not exist yet.
            if (names == null) continue;
            for (String name : names) {
                // putIfAbsent keeps the tick on which a file first appeared, so the state from
                // later ticks never replaces it.
                SHOTS.putIfAbsent(name, new Shot(ticks, LivingHorizonsConfig.get().vignette, mc.player.getYRot(), mc.player.getXRot()));
            }
        }
    }

    @Test
    void compareClipShootsOnThenOffAndRestoresTheFeature() {
        Shot on = SHOTS.get("pv_vignette_00.png");
        Shot off = SHOTS.get("pv_vignette_01.png");
        // Clips start 40 ticks after the 200-tick settle; the on shot comes 100 ticks in, the off shot 41 later.
        assertEquals(340, on.tick());
        assertEquals(on.tick() + 41, off.tick());
        assertTrue(on.vignette());
        assertFalse(off.vignette());
        // After the compare clip the vignette is back on in the live config.
        assertTrue(LivingHorizonsConfig.get().vignette);
        // This also pins the camera the clip set, at yaw 30 and pitch 5.
        assertEquals(new Shot(on.tick(), true, 30, 5), on);
    }

    @Test
    void animatedClipShootsSixteenFramesTwoTicksApartAfterTheCompareClip() {
        int first = SHOTS.get("pv_plant_sway_00.png").tick();
        // The next clip starts the tick after the compare clip's end (142) and warms for 100 ticks.
        assertEquals(SHOTS.get("pv_vignette_00.png").tick() + 143, first);
        for (int frame = 0; frame < 16; frame++) {
            Shot shot = SHOTS.get(String.format("pv_plant_sway_%02d.png", frame));
            // Frame n is written on tick first + 2n, so frame 15 comes 30 ticks after the first.
            assertEquals(first + 2 * frame, shot.tick());
            assertEquals(20, shot.yaw());
            assertEquals(30, shot.pitch());
        }
        // Two vignette shots plus sixteen sway frames make eighteen files.
        assertEquals(18, SHOTS.size());
        // The last frame ends the clip; the next tick finds no clip left and stops the client.
        assertEquals(first + 2 * 15 + 3, ticks);
        assertEquals(1, DevRun.logged("Living Horizons dev previews: plains with 2 clips").size());
        assertEquals(1, DevRun.logged("Living Horizons dev shots: done, exiting").size());
    }
}
