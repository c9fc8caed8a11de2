/*
 * Runs the stall tour once, capped at 2000 ticks, and inspects what it left behind. It checks the
 * seven shots, the report's tick total, the log, the camera and config state, the commands the
 * integrated server performed, the built blocks and the summoned mobs. The stall's origin is not
 * fixed: it is read back from the first performed command's coordinates, and every block and mob
 * check is made relative to it.
 */
package dev.norvatec.livinghorizons.client.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A scene-building tour from the start command ({@code -Dlivinghorizons.devStall=true}): the stall is built on
 * the integrated server, its mobs are summoned through commands, and the sun-shadow shots are taken in first and
 * third person before the mod stops the client.
 */
class StallTourTest {
    @TempDir
    static Path gameDir;
    static String report;
    static Minecraft mc;

    @BeforeAll
    static void run() throws Exception {
        report = DevRun.start(gameDir, "2000", "devShots=true", "devNewWorld=Test", "devStall=true");
        mc = Minecraft.getInstance();
    }

    @Test
    void tourTakesItsShotsLogsItsDiagnosticsAndStops() throws Exception {
        DevRun.assertShots(gameDir, "lh_s_far.png", "lh_s_near.png", "lh_s_under.png", "lh_s_under_off.png",
                "lh_s_mobs.png", "lh_s_third.png", "lh_s_mobs_off.png");
        // The tour ends itself at 540 ticks, well under the cap.
        assertTrue(report.startsWith("Started under fabric, ran 540 ticks"), report);
        assertFalse(mc.isRunning());
        assertEquals(1, DevRun.logged("Living Horizons dev shots: done, exiting").size());
        // Needs at least nine diagnostic lines, each in the expected form.
        DevRun.assertDiagnostics(9);
        // Back in first person; the last shots leave sun shadows off.
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        assertFalse(LivingHorizonsConfig.get().sunShadows);
    }

    @Test
    void stallIsBuiltItsMobsSummonedAndTheTimeHeld() {
        List<Commands.Performed> commands = mc.getSingleplayerServer().getCommands().performed;
        // Exactly five commands, each of which succeeded. The list is printed if the check fails.
        assertEquals(5, commands.size());
        assertTrue(commands.stream().allMatch(Commands.Performed::done), commands.toString());
        // Words 2 to 4 of the first command, counting from zero, are read as integer x, y and z.
        String[] at = commands.getFirst().command().split(" ");
        BlockPos home = new BlockPos(Integer.parseInt(at[2]), Integer.parseInt(at[3]), Integer.parseInt(at[4]));
        // The stall stands at y 200 whatever the terrain below it.
        assertEquals(200, home.getY());
        assertTrue(mc.level.getBlockState(home.offset(0, 0, -10)).is(Blocks.GLOWSTONE));
        assertTrue(mc.level.getBlockState(home.offset(0, 3, -10)).is(Blocks.SPRUCE_SLAB));
        assertTrue(mc.level.getBlockState(home.offset(2, 1, -8)).is(Blocks.OAK_FENCE));
        // The cow, villager and chicken stand where they were summoned, relative to the stall, without AI.
        List<Mob> mobs = mc.level.getEntitiesOfClass(Mob.class, new AABB(home.getX() - 8, home.getY() - 1, home.getZ() - 8,
                home.getX() + 8, home.getY() + 3, home.getZ() + 8));
        assertEquals(3, mobs.size());
        assertTrue(mobs.stream().allMatch(Mob::isNoAi));
        // The mob with the smallest x is taken as the cow. It must stand at the block centre minus
        // 3 in x and minus 2 in z, at yaw 90.
        Mob cow = mobs.stream().min(Comparator.comparingDouble(Mob::getX)).orElseThrow();
        assertEquals(home.getX() + 0.5 - 3, cow.getX(), 1e-9);
        assertEquals(home.getZ() + 0.5 - 2, cow.getZ(), 1e-9);
        assertEquals(90, cow.getYRot());
        // The time of day is set back to 3000 every second.
        long dayTime = mc.level.getLevelData().dayTime;
        // The range 3000 to 3020 allows up to 20 ticks since the last reset.
        assertTrue(dayTime >= 3000 && dayTime <= 3020, Long.toString(dayTime));
    }
}
