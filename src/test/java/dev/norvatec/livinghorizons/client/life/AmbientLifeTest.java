/*
 * Tests the ambient life sampler in a world built by WorldScene. Each test stands the player
 * somewhere, changes time, blocks or settings, ticks the client, and reads the live counts that
 * AmbientLife.debugCounts() reports. One world, one client and the config in cfg are shared, so a
 * test that changes lifeAmount, the time, the camera or a lamp sets it back. Only the desert test
 * is ordered. Methods without @Order get JUnit's default middle value, so they run after it.
 */
package dev.norvatec.livinghorizons.client.life;

import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.most;
import static dev.norvatec.livinghorizons.client.WorldScene.set;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static dev.norvatec.livinghorizons.client.WorldScene.time;
import static dev.norvatec.livinghorizons.client.WorldScene.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Every kind of ambient life, each where the sampler looks for it, and the budget and fade rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AmbientLifeTest {
    @TempDir
    static Path gameDir;
    /**
     * Tests write settings such as lifeAmount straight into this config.
     */
    static LivingHorizonsConfig cfg;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
        cfg = LivingHorizonsConfig.get();
    }

    /** Live count of each tracked kind and each detail pool, by lower-case name. */
    static Map<String, Integer> kinds() {
        Map<String, Integer> counts = new TreeMap<>();
        // Parses space-separated name=count pairs; "leaf=5 streak=1" gives {leaf=5, streak=1}. The
        // TreeMap keeps the names sorted.
        for (String entry : AmbientLife.debugCounts().split(" ")) {
            String[] pair = entry.split("=");
            counts.put(pair[0], Integer.parseInt(pair[1]));
        }
        return counts;
    }

    /** Ticks until each wanted kind has been alive at some tick (at most the given ticks); the ones seen. */
    static Set<String> watch(int ticks, String... wanted) {
        Set<String> seen = new TreeSet<>();
        // until() runs the check each tick, for at most the given ticks. seen keeps every kind
        // that had a count above zero at any checked tick, and the wait ends early once all wanted
        // kinds are in it.
        until(ticks, () -> {
            kinds().forEach((kind, count) -> {
                if (count > 0) seen.add(kind);
            });
            return seen.containsAll(List.of(wanted));
        });
        // Drops the kinds that were not asked for, so an assertEquals against the wanted set shows
        // exactly which kinds never appeared.
        seen.retainAll(List.of(wanted));
        return seen;
    }

    @Test
    @Order(1)
    void theDesertStirsSandTumbleweedsVulturesDustDevilsAndPassingFlocks() {
        // First, as the flock, vulture and dust devil timers run from the start (300, 400, 1200 ticks);
        // deep in the desert, where the vultures' rare miss (a column out of it) only delays them.
        time(6000);
        // Stands deep in the desert. Watching for up to 5000 ticks covers the slowest of the
        // timers, the one at 1200 ticks.
        stand(146, -2);
        Set<String> all = Set.of("sand", "tumbleweed", "vulture", "dust_devil", "bird");
        assertEquals(all, watch(5000, all.toArray(String[]::new)));
    }

    @Test
    void byTheRiverButterfliesPollenDragonfliesFishAndBirdsFromTheLeaves() {
        time(6000);
        // Full life amount raises the spawn rate.
        cfg.lifeAmount = 1;
        // The player stands three blocks towards −x of the water position that WorldScene.water
        // gives.
        BlockPos at = stand(WorldScene.water(10, 0, 1, 0).getX() - 3, 0);
        for (int dx = -2; dx <= 2; dx++) {
            // A 5 × 5 leaf roof three blocks up gives the birds leaves to fly out of.
            for (int dz = -2; dz <= 2; dz++) set(at.offset(dx, 3, dz), Blocks.OAK_LEAVES.defaultBlockState());
        }
        Set<String> seen = watch(3000, "butterfly", "pollen", "dragonfly", "fish", "bird");
        // The amount is restored before the assertion, so a failure does not leave it at 1.
        cfg.lifeAmount = 0.6;
        assertEquals(Set.of("butterfly", "pollen", "dragonfly", "fish", "bird"), seen);
    }

    @Test
    void atNightFirefliesGlowAndMothsCircleALamp() {
        time(18000);
        // A torch on the surface near the player serves as the lamp that moths circle.
        BlockPos lamp = WorldScene.surface(4, 3);
        set(lamp, Blocks.TORCH.defaultBlockState());
        stand(0, 0);
        Set<String> seen = watch(2000, "firefly", "moth");
        set(lamp, Blocks.AIR.defaultBlockState());
        // The torch has been removed just before this; the time is set back before the assertion.
        time(6000);
        assertEquals(Set.of("firefly", "moth"), seen);
    }

    @Test
    void theColdBlowsFlurriesSpindriftSparkleBreathAndKickedSnow() {
        time(6000);
        // WorldScene.walk leaves the forward key held. The key and the camera are reset before
        // asserting.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        WorldScene.walk(-150, 20, Blocks.SNOW_BLOCK.defaultBlockState());
        Set<String> seen = watch(200, "flurry", "spindrift", "sparkle", "breath", "kick");
        mc.options.keyUp.setDown(false);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        assertEquals(Set.of("flurry", "spindrift", "sparkle", "breath", "kick"), seen);
    }

    @Test
    void theBudgetScalesEachCapNeverBelowOneAndMinimalParticlesClearAll() {
        time(6000);
        stand(15, -130);
        // Forty ticks first, so that some life exists before MINIMAL must clear it. One tick under
        // MINIMAL must bring every count, detail pools included, to zero.
        tick(40);
        mc.options.particles().set(ParticleStatus.MINIMAL);
        tick(1);
        assertEquals(0, kinds().values().stream().mapToInt(Integer::intValue).sum());
        mc.options.particles().set(ParticleStatus.ALL);
        // Falling leaves' cap is 50 at budget 1, streaks' 30; each is checked before every spawn.
        cfg.lifeAmount = 0.1;
        // A cap of 50 × 0.1 gives 5 leaves at most.
        assertEquals(5, most(300, () -> kinds().get("leaf")));
        mc.options.particles().set(ParticleStatus.MINIMAL);
        // Clears again so the leaves do not carry into the streak check.
        tick(1);
        mc.options.particles().set(ParticleStatus.ALL);
        cfg.lifeAmount = 0.01;
        // 30 × 0.01 = 0.3, which is held at the floor of one.
        assertEquals(1, most(200, () -> kinds().get("streak")));
        cfg.lifeAmount = 0.6;
    }

    @Test
    void aTumbleweedOnTheGroundClimbsAOneBlockStep() {
        BlockPos at = stand(146, -2);
        // Flattens the sand around the player, then builds a one-block sand step across x + 2 from
        // z − 4 to z + 8.
        WorldScene.flat(at, 8, Blocks.SAND.defaultBlockState());
        // The wind drives it towards +x (and some +z), into a step a block high across its way.
        // It starts close enough to meet the step before its first hop, so it meets it on the ground.
        for (int dz = -4; dz <= 8; dz++) set(at.offset(2, 0, dz), Blocks.SAND.defaultBlockState());
        // The bush starts half a block short of the step, at x + 1.5. It counts as over once its x
        // passes x + 3, beyond the step, within 200 ticks.
        TumbleweedParticle bush = new TumbleweedParticle(WorldScene.level, at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        boolean over = false;
        for (int i = 0; i < 200 && !over; i++) {
            bush.tick();
            over = bush.position().x > at.getX() + 3;
        }
        assertTrue(over);
    }

    /** A life particle that only lives out its fades: in over 8 ticks, out over 16. */
    static final class Probe extends LifeParticle {
        Probe(int lifetime) {
            // The last two arguments are the fade-in and fade-out lengths, 8 and 16.
            super(WorldScene.level, 0, 100, 0, LifeSprites.pollen, AmbientLife.Kind.POLLEN, 8, 16);
            this.lifetime = lifetime;
        }

        @Override
        protected void update() {
        }
    }

    /**
     * Ticks the probe until it dies and returns the ticks it lived; it retires at tick retireAt,
     * and −1 never retires it.
     */
    static int ticksAlive(Probe probe, int retireAt) {
        int ticks = 0;
        while (probe.isAlive()) {
            if (ticks == retireAt) probe.retire();
            probe.tick();
            ticks++;
        }
        return ticks;
    }

    @Test
    void lifeOutlivesItsLifetimeByTheFadeOutAndRetiringFadesOutFromWhereItStands() {
        // Lifetime 30 plus the full 16-tick fade-out is 46. Retired at tick 4 of its 8-tick
        // fade-in, it is half faded in, so 8 of the 16 fade-out ticks remain: 4 + 8 = 12.
        assertEquals(30 + 16, ticksAlive(new Probe(30), -1));
        // Retired half faded in: half the fade-out remains.
        assertEquals(4 + 8, ticksAlive(new Probe(30), 4));
    }
}
