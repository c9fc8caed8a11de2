/*
 * Checks the tree effects in a shared world started with fast leaf snow. Twig particles must
 * appear near the trees, and their private dirY rise must cover both the broadleaf range and the
 * needle range. Snow caps must rest at stage 0 or 1, then after snowfall reach stage 2, one cap
 * for every leaf-topped column. A cap's drawn position must follow the leaf sway only while
 * leavesSway is on.
 */
package dev.norvatec.livinghorizons.client.tree;

import static dev.norvatec.livinghorizons.client.WorldScene.mc;
import static dev.norvatec.livinghorizons.client.WorldScene.near;
import static dev.norvatec.livinghorizons.client.WorldScene.rain;
import static dev.norvatec.livinghorizons.client.WorldScene.stand;
import static dev.norvatec.livinghorizons.client.WorldScene.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.WorldScene;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Twigs in the trees, snow lodging on cold canopies in stages, and the leaf sway the snow follows. */
class TreeTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        // The mod's own switch for watching snow lodge: it builds up and melts ten times faster.
        System.setProperty("livinghorizons.devLeafSnow", "true");
        WorldScene.start(gameDir);
    }

    /** The resting rise of each twig near the position: the y of its branch direction. */
    static List<Float> rises(BlockPos at) throws ReflectiveOperationException {
        // dirY is private, so it is read by reflection.
        Field dirY = TwigParticle.class.getDeclaredField("dirY");
        dirY.setAccessible(true);
        List<Float> rises = new ArrayList<>();
        for (TwigParticle twig : mc.particleEngine.live(TwigParticle.class)) {
            // A lengthSqr of 400 keeps only twigs within 20 blocks of the position.
            if (twig.position().subtract(at.getX(), at.getY(), at.getZ()).lengthSqr() < 400) rises.add(dirY.getFloat(twig));
        }
        return rises;
    }

    @Test
    void twigsPokeOutOfTheForestTrees() throws ReflectiveOperationException {
        // stand moves the player and returns the position it stood at.
        BlockPos at = stand(15, -130);
        tick(5);
        assertTrue(near(TwigParticle.class, at, 20) > 10);
        // Broadleaf twigs rise 0.30 to 0.80 radians, needle twigs tilt -0.2 to 0.2: both whole ranges are used.
        assertTrue(rises(at).stream().anyMatch(rise -> rise > 0.5F));
        at = stand(-150, -60);
        tick(5);
        // A rise strictly between 0.05 and 0.2 falls only in the needle range, since broadleaf
        // twigs start at 0.30.
        assertTrue(rises(at).stream().anyMatch(rise -> rise > 0.05F && rise < 0.2F));
    }

    static List<LeafSnowParticle> caps() {
        return mc.particleEngine.live(LeafSnowParticle.class);
    }

    @Test
    void snowLodgesOnColdCanopiesInStagesAsItFalls() {
        BlockPos at = stand(-150, -60);
        // A full sweep of the columns around the camera takes 41 ticks.
        tick(45);
        int resting = caps().size();
        assertTrue(resting > 20);
        // Before any snowfall, every cap must still be at stage 0 or 1.
        assertTrue(caps().stream().allMatch(cap -> cap.stage <= 1));
        rain(1);
        // Snow falls for 130 ticks, which the fast setting makes enough for every cap to finish.
        tick(130);
        rain(0);
        int leafy = 0;
        // This scans the 41 by 41 columns centred on the player, the same area the cap sweep
        // covers.
        for (int x = at.getX() - 20; x <= at.getX() + 20; x++) {
            for (int z = at.getZ() - 20; z <= at.getZ() + 20; z++) {
                // The motion-blocking height minus one is the column's top solid block.
                BlockPos top = new BlockPos(x, WorldScene.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
                if (WorldScene.level.getBlockState(top).is(BlockTags.LEAVES)) leafy++;
            }
        }
        // More leafy columns than resting caps shows that new caps appeared as the snow fell.
        // Every column must then have exactly one cap, and all of them at stage 2.
        assertTrue(leafy > resting);
        assertEquals(leafy, caps().size());
        assertTrue(caps().stream().allMatch(cap -> cap.stage == 2));
    }

    /** Where the cap's top quad is drawn, from the camera, at the level's current time. */
    static Vector3f drawn(LeafSnowParticle cap) {
        List<Vector3f> quads = new ArrayList<>();
        // The render state records only the position of each quad it is handed.
        cap.extract(new QuadParticleRenderState() {
            @Override
            public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                            float size, float u0, float u1, float v0, float v1, int color, int light) {
                quads.add(new Vector3f(x, y, z));
            }
        }, mc.gameRenderer.mainCamera(), 0);
        return quads.getFirst();
    }

    @Test
    void snowCapsSwayWithTheLeavesWhileTheLeafSwayIsOn() {
        stand(-150, -60);
        tick(45);
        LeafSnowParticle cap = caps().getFirst();
        Vector3f before = drawn(cap);
        tick(3);
        // Three ticks later the cap must be drawn somewhere else.
        assertNotEquals(before, drawn(cap));
        LivingHorizonsConfig.get().leavesSway = false;
        // One tick runs after switching sway off, so the baseline is taken after the switch has
        // applied.
        tick(1);
        before = drawn(cap);
        tick(3);
        Vector3f after = drawn(cap);
        LivingHorizonsConfig.get().leavesSway = true;
        assertEquals(before, after);
    }
}
