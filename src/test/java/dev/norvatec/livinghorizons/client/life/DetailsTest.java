/*
 * Tests the block, weather and flight details in a WorldScene world, using AmbientLifeTest's
 * kinds() and watch() to read particle and source-pool counts. Each test builds its sources with
 * set and flat around where stand puts the player, ticks, and checks which kinds came alive or how
 * many sources the scan pooled. The campfire, rain, cow and flight are undone, while other placed
 * blocks stay in the shared world.
 */
package dev.norvatec.livinghorizons.client.life;

import static dev.norvatec.livinghorizons.client.WorldScene.level;
import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.most;
import static dev.norvatec.livinghorizons.client.WorldScene.rain;
import static dev.norvatec.livinghorizons.client.WorldScene.set;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static dev.norvatec.livinghorizons.client.life.AmbientLifeTest.kinds;
import static dev.norvatec.livinghorizons.client.life.AmbientLifeTest.watch;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The block, weather and flight details, the campfire smoke drift, and the source pools of the scan. */
class DetailsTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        WorldScene.start(gameDir);
    }

    @Test
    void firesFurnacesLavaAndCrystalsGiveEmbersSmokeSteamAndGlints() {
        BlockPos at = stand(0, 30);
        WorldScene.flat(at, 5, Blocks.STONE.defaultBlockState());
        set(at.offset(3, 0, 0), Blocks.CAMPFIRE.defaultBlockState());
        // A campfire sits three blocks to +x. The furnace is placed on the server world so its
        // block entity exists, and filling it with iron and coal lets it burn.
        BlockPos furnace = at.offset(-3, 0, 0);
        mc.getSingleplayerServer().overworld().setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState());
        AbstractFurnaceBlockEntity oven = (AbstractFurnaceBlockEntity) mc.getSingleplayerServer().overworld().getBlockEntity(furnace);
        oven.setItem(0, new ItemStack(Items.RAW_IRON, 64));
        oven.setItem(1, new ItemStack(Items.COAL, 64));
        set(at.offset(0, -1, 4), Blocks.LAVA.defaultBlockState());
        set(at.offset(1, -1, 4), Blocks.WATER.defaultBlockState());
        set(at.offset(0, 0, -3), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        // Campfire, furnace, lava beside water and an amethyst cluster all lie within five blocks
        // of the player.
        assertEquals(Set.of("ember", "smoke", "steam", "glint"), watch(300, "ember", "smoke", "steam", "glint"));
    }

    @Test
    void windShakesLeavesAndBlowsStreaksAndRainedOnMobsDrip() {
        BlockPos at = stand(15, -130);
        // At this spot the wind alone yields leaves and streaks.
        assertEquals(Set.of("leaf", "streak"), watch(300, "leaf", "streak"));
        // A cow beside the player on the client level is the mob that rain should drip from; the
        // rain and the cow are removed before asserting.
        Mob cow = EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
        cow.snapTo(at.getX() + 3.5, at.getY() + 1, at.getZ() + 0.5);
        level.addFreshEntity(cow);
        rain(1);
        Set<String> wet = watch(100, "drop");
        rain(0);
        cow.discard();
        assertEquals(Set.of("drop"), wet);
    }

    @Test
    void swampWaterBubbles() {
        stand(-60, 100);
        assertEquals(Set.of("bubble"), watch(300, "bubble"));
    }

    @Test
    void fastElytraFlightLeavesContrails() {
        mc.player.snapTo(0, 150, 0);
        mc.player.startFallFlying();
        // The largest contrail count over 20 ticks. The velocity is set every tick so the player
        // keeps flying fast.
        long motes = most(20, () -> {
            mc.player.setDeltaMovement(1, 0, 0.2);
            return mc.particleEngine.countByClass().getOrDefault("ContrailParticle", 0);
        });
        // Landing the player again keeps later tests on the ground.
        mc.player.stopFallFlying();
        stand(0, 0);
        assertTrue(motes > 10);
    }

    @Test
    void campfireSmokeDriftsDownwind() {
        // The fire stands two blocks to +x of the player, on a small stone floor.
        BlockPos fire = stand(-20, 40).offset(2, 0, 0);
        WorldScene.flat(fire, 2, Blocks.STONE.defaultBlockState());
        set(fire, Blocks.CAMPFIRE.defaultBlockState());
        tick(150);
        // Positions are taken relative to the fire's top centre. Only smoke within 10 blocks
        // horizontally counts, since x² + z² < 100.
        List<Vec3> smoke = mc.particleEngine.live(CampfireSmokeParticle.class).stream()
                .map(p -> p.position().subtract(fire.getX() + 0.5, fire.getY(), fire.getZ() + 0.5))
                .filter(p -> p.x * p.x + p.z * p.z < 100).toList();
        assertTrue(smoke.size() > 5);
        // The wind blows towards +x and +z (0.88, 0.47).
        assertTrue(smoke.stream().mapToDouble(p -> p.x).average().orElseThrow() > 0.5);
        assertTrue(smoke.stream().mapToDouble(p -> p.z).average().orElseThrow() > 0.2);
        set(fire, Blocks.AIR.defaultBlockState());
    }

    @Test
    void theScanPoolsAtMostNinetySixSourcesOfAKind() {
        BlockPos at = stand(-20, -40);
        // A 12 × 12 layer of 144 ore blocks three below the player, more than the pool's cap of
        // 96.
        for (int dx = -6; dx < 6; dx++) {
            for (int dz = -6; dz < 6; dz++) set(at.offset(dx, -3, dz), Blocks.DIAMOND_ORE.defaultBlockState());
        }
        tick(70);
        assertEquals(96, kinds().get("glints"));
        for (int dx = -6; dx < 6; dx++) {
            for (int dz = -6; dz < 6; dz++) {
                // Only the column at dx = −6 with dz from −6 to 3 stays ore, ten blocks. After
                // another 70 ticks the pool must shrink to exactly 10.
                if (dx > -6 || dz > 3) set(at.offset(dx, -3, dz), Blocks.DIRT.defaultBlockState());
            }
        }
        tick(70);
        assertEquals(10, kinds().get("glints"));
    }
}
