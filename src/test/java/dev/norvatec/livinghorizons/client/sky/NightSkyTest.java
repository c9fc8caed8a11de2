/*
 * Checks shooting stars through NightSky.debug(), which reads "meteors=0" when none are live. A
 * clear midnight must produce a meteor within 300 ticks. After that, 30 ticks of daytime and 100
 * ticks of rain at night must each leave none.
 */
package dev.norvatec.livinghorizons.client.sky;

import static dev.norvatec.livinghorizons.client.WorldScene.rain;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static dev.norvatec.livinghorizons.client.WorldScene.time;
import static dev.norvatec.livinghorizons.client.WorldScene.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shooting stars on clear nights. */
class NightSkyTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        // The mod's own switch for watching the night sky: meteors come far more often.
        System.setProperty("livinghorizons.devNight", "true");
        WorldScene.start(gameDir);
    }

    @Test
    void meteorsShootOnClearNightsAndBurnOutByDayOrInRain() {
        stand(0, 0);
        // In Minecraft, 18000 is midnight and 6000 is noon.
        time(18000);
        // The loop polls for up to 300 ticks until at least one meteor is live.
        assertTrue(until(300, () -> !NightSky.debug().equals("meteors=0")));
        // A meteor lives at most 25 ticks; none start by day or under rain.
        time(6000);
        tick(30);
        assertEquals("meteors=0", NightSky.debug());
        time(18000);
        // Rain starts at night, so only the weather can be what keeps meteors from starting.
        rain(1);
        tick(100);
        rain(0);
        assertEquals("meteors=0", NightSky.debug());
    }
}
