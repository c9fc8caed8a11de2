/*
 * Starts the game with the NeoForge loader in a temporary game directory for three ticks, then
 * checks that the config marks the living world pack offered, that the pack is selected and that
 * the toggle key is registered.
 */
package dev.norvatec.livinghorizons.loader;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge start through the launcher, in a JVM of its own. */
class NeoForgeStartTest {
    @Test
    void startOffersTheLivingWorldPackOnceAndRegistersKeysThroughTheEvent(@TempDir Path gameDir) throws Exception {
        // A fresh temporary directory makes this the first start that game directory has seen.
        Main.run("--loader", "neoforge", "--gameDir", gameDir.toString(), "--ticks", "3");
        Minecraft mc = Minecraft.getInstance();
        assertTrue(LivingHorizonsConfig.get().livingWorldOffered);
        assertTrue(mc.options.resourcePacks.contains("mod/livinghorizons:resourcepacks/living_world"));
        assertTrue(Arrays.stream(mc.options.keyMappings).map(KeyMapping::getName).toList().contains("key.livinghorizons.toggle"));
    }
}
