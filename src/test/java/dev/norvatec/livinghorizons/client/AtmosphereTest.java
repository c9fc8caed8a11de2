/*
 * Moves the player through positions, times and weather in the shared test world, and reads the
 * smoothed atmosphere values after enough ticks for them to settle. All tests use one world
 * started once, so time and weather left by one test carry into the next; the first test therefore
 * ends by setting noon again.
 */
package dev.norvatec.livinghorizons.client;

import static dev.norvatec.livinghorizons.client.WorldScene.level;
import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.rain;
import static dev.norvatec.livinghorizons.client.WorldScene.set;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static dev.norvatec.livinghorizons.client.WorldScene.time;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The atmosphere state (enclosure, climate, storms, wetness, the sun), ground fog and biome fog, fed by the level. */
class AtmosphereTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
    }

    @Test
    void openSkyShowsTheSunAndACaveShutsItOut() {
        time(6000);
        stand(0, 0);
        tick(60);
        // After sixty noon ticks in the open at the spawn column, both enclosure values are near
        // zero and the sun counts as fully visible.
        assertTrue(Atmosphere.cave(1) < 0.01 && Atmosphere.sheltered(1) < 0.01);
        assertEquals(1, Atmosphere.sunVisible(1), 0.01);
        // A hollow in the stone far below the spawn.
        BlockPos hollow = new BlockPos(0, 45, 0);
        set(hollow, Blocks.AIR.defaultBlockState());
        set(hollow.above(), Blocks.AIR.defaultBlockState());
        // Two air blocks make room for the player, and the eighty ticks that follow let the
        // enclosure values climb past 0.9.
        mc.player.snapTo(0.5, 45, 0.5);
        tick(80);
        assertTrue(Atmosphere.cave(1) > 0.9 && Atmosphere.sheltered(1) > 0.9);
        assertTrue(Atmosphere.sunVisible(1) < 0.01);
        stand(0, 0);
        time(18000);
        tick(20);
        // Back outside at night the sun is still hidden, so sun visibility depends on the time of
        // day as well as on enclosure.
        assertTrue(Atmosphere.sunVisible(1) < 0.01);
        time(6000);
    }

    @Test
    void climateFollowsTheBiomesAndStormsBlowInTheirWeather() {
        // During the dust episode around game time 25200 (the storm noise's), in the desert.
        level.getLevelData().gameTime = 25200;
        // x 120 is desert in this world: dry above 0.9, with a dust storm building and no
        // snowstorm.
        stand(120, 0);
        tick(150);
        assertTrue(Atmosphere.dry(1) > 0.9 && Atmosphere.cold(1) < 0.01);
        assertTrue(Atmosphere.duststorm(1) > 0.2 && Atmosphere.snowstorm(1) < 0.01);
        stand(-150, 20);
        rain(1);
        tick(150);
        rain(0);
        // In the cold biome, a hundred and fifty ticks of rain give a snowstorm while wetness
        // stays under 0.01.
        assertTrue(Atmosphere.cold(1) > 0.9 && Atmosphere.dry(1) < 0.1);
        assertTrue(Atmosphere.snowstorm(1) > 0.2 && Atmosphere.wet(1) < 0.01);
        stand(0, 0);
        rain(1);
        tick(60);
        rain(0);
        // Sixty rainy ticks at the spawn must raise wetness to 0.1 within 0.001, which pins how
        // fast it builds up there.
        assertEquals(0.1, Atmosphere.wet(1), 0.001);
    }

    @Test
    void groundFogGathersAfterSunsetAndLiftsByDay() {
        stand(0, 0);
        time(20000);
        tick(100);
        float night = GroundFog.density(1);
        assertTrue(night > 0.01);
        assertTrue(GroundFog.top() > 62 && GroundFog.top() < 76);
        time(6000);
        tick(200);
        assertTrue(GroundFog.density(1) < night * 0.1);
    }

    @Test
    void biomeFogThickensAndGreensInTheSwamp() {
        stand(-60, 100);
        tick(150);
        float[] color = new float[3];
        BiomeFog.litColor(1, color);
        assertTrue(BiomeFog.mist(1) > 0.4);
        assertTrue(color[1] > color[2] + 0.2);
        stand(0, 0);
        tick(150);
        assertTrue(BiomeFog.mist(1) < 0.2);
    }
}
