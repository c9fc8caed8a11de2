/*
 * Starts the game twice on one directory and checks that turning the Living World pack off is
 * remembered across starts.
 */
package dev.norvatec.livinghorizons.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Living World pack under Fabric across two starts of one game directory, in a JVM of its own. */
class FabricPackTest {
    @Test
    void livingWorldPackTurnedOffStaysOffAtTheNextStart(@TempDir Path gameDir) throws Exception {
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "1", "--noWorld", "true");
        Minecraft mc = Minecraft.getInstance();
        // The first start selects vanilla and then the pack.
        assertEquals(List.of("vanilla", "livinghorizons:living_world"), mc.getResourcePackRepository().getSelectedIds());
        mc.getResourcePackRepository().setSelected(List.of("vanilla"));
        // The options are updated with the new selection, which the second start must read from
        // the shared directory.
        mc.options.updateResourcePacks(mc.getResourcePackRepository());
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "1", "--noWorld", "true");
        assertEquals(List.of("vanilla"), Minecraft.getInstance().getResourcePackRepository().getSelectedIds());
    }
}
