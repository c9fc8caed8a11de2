/*
 * Checks how the excluded-biome and excluded-dimension settings are parsed and applied. A
 * dimension takes effect on the next tick, and the tick after that clears the grass, the ground
 * bits and their particles. A biome must hold for twenty ticks before the mod stands down. After
 * the player leaves, it takes twenty ticks again before the mod resumes. Config fields are set
 * directly and emptied again at the end of each test.
 */
package dev.norvatec.livinghorizons.client;

import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.grass.GrassTufts;
import dev.norvatec.livinghorizons.client.ground.GroundBits;
import dev.norvatec.livinghorizons.client.tree.LeafSnow;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The excluded biomes and dimensions: how the lists are read, and how the mod stands down in them. */
class ExclusionsTest {
    @TempDir
    static Path gameDir;
    static LivingHorizonsConfig cfg;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
        cfg = LivingHorizonsConfig.get();
    }

    @Test
    void idsAreSplitOnCommasAndWhitespaceLowerCasedAndMinecraftByDefault() {
        assertArrayEquals(new String[] {"minecraft:desert", "minecraft:the_end"}, Exclusions.parse("minecraft:desert, minecraft:the_end"));
        assertArrayEquals(new String[] {"minecraft:plains", "twilightforest:*", "minecraft:swamp", "*"},
                Exclusions.parse("  Plains,twilightforest:*\n swamp ,, *"));
        // The escaped character between namespace and path is read as the colon.
        assertArrayEquals(new String[] {"minecraft:desert"}, Exclusions.parse("minecraft\uff1adesert"));
        assertArrayEquals(new String[0], Exclusions.parse(" , "));
    }

    @Test
    void anExcludedDimensionStopsAndClearsEveryEffectAtOnce() {
        stand(0, 0);
        tick(5);
        assertTrue(GrassTufts.count() > 0 && GroundBits.count() > 0);
        // The bare name parses to minecraft:overworld, the dimension the test world stands in.
        cfg.excludedDimensions = "overworld";
        tick(1);
        assertTrue(Exclusions.active() && Exclusions.dimension());
        // One more tick is needed before the counts reach zero, so clearing comes on the tick
        // after the one that notices the exclusion.
        tick(1);
        assertEquals(0, GrassTufts.count() + GroundBits.count());
        assertFalse(mc.particleEngine.countByClass().containsKey("TuftParticle"));
        cfg.excludedDimensions = "";
        tick(5);
        assertFalse(Exclusions.active());
        assertTrue(GrassTufts.count() > 0);
    }

    @Test
    void anExcludedBiomeCountsOnlyOnceItHasHeldTwentyTicksAndThenClearsTheLeafSnow() {
        stand(-150, -60);
        tick(45);
        assertTrue(mc.particleEngine.countByClass().get("LeafSnowParticle") > 0);
        cfg.excludedBiomes = "minecraft:snowy_taiga, minecraft:snowy_plains";
        // Nineteen ticks in the listed biome are not enough; the twentieth makes the exclusion
        // active.
        tick(19);
        assertFalse(Exclusions.active());
        tick(1);
        assertTrue(Exclusions.active() && !Exclusions.dimension());
        tick(1);
        assertTrue(LeafSnow.debug().startsWith("caps=0 "));
        assertFalse(mc.particleEngine.countByClass().containsKey("LeafSnowParticle"));
        // Ten ticks out of the biome are a blip: the count starts again on the way back.
        stand(0, 0);
        tick(10);
        stand(-150, -60);
        tick(15);
        assertTrue(Exclusions.active());
        stand(0, 0);
        // Leaving again, the mod stays down for nineteen ticks and resumes on the twentieth, the
        // same hold as on entry.
        tick(19);
        assertTrue(Exclusions.active());
        tick(1);
        assertFalse(Exclusions.active());
        cfg.excludedBiomes = "";
    }
}
