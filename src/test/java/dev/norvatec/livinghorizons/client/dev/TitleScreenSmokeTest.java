/*
 * Runs the client with a 1000-tick cap and the exit-on-title flag. It checks that the mod stopped
 * the client on the title screen after 101 ticks, with no level loaded, no saves folder created
 * and exactly one exit line logged.
 */
package dev.norvatec.livinghorizons.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code -Dlivinghorizons.exitOnTitle=true}: the client waits on the title screen and the mod stops it. */
class TitleScreenSmokeTest {
    @TempDir
    static Path gameDir;

    @Test
    void modStopsTheClientAfterAHundredTicksOnTheTitleScreen() throws Exception {
        String report = DevRun.start(gameDir, "1000", "exitOnTitle=true");
        Minecraft mc = Minecraft.getInstance();
        assertTrue(report.startsWith("Started under fabric, ran 101 ticks"), report);
        assertFalse(mc.isRunning());
        assertInstanceOf(TitleScreen.class, mc.gui.screen());
        assertNull(mc.level);
        // With no saves folder, no world was created or opened while the client waited.
        assertFalse(Files.exists(gameDir.resolve("saves")));
        assertEquals(1, DevRun.logged("Living Horizons smoke test: reached the title screen, exiting").size());
    }
}
