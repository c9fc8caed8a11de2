/*
 * Starts the client through the Fabric launcher and checks the wiring of the mod. The checks cover
 * the written config file, the key bindings, the selected pack, the Mod Menu screen, the toggle
 * key read by the client tick, the level tick reaching LightTweaks, and the mixin plugin's choice
 * of mixins with and without Sodium. The client and config are shared across tests, so the toggle
 * test flips enabled twice to leave it as it found it.
 */
package dev.norvatec.livinghorizons.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.mixin.LivingHorizonsMixinPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.state.LightmapRenderState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric start through the launcher, with the mixins applied (each test class runs in a JVM of its own). */
class FabricStartTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
    }

    static KeyMapping key(String name) {
        return Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void startWritesTheConfigRegistersKeysAndSelectsTheLivingWorldPack() {
        assertTrue(Files.isRegularFile(gameDir.resolve("config/livinghorizons.json")));
        assertNotNull(key("key.livinghorizons.settings"));
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains("livinghorizons:living_world"));
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        // The screen factory is built from the first modmenu entrypoint and called with a null
        // parent.
        assertInstanceOf(LivingHorizonsConfigScreen.class, modMenu.getModConfigScreenFactory().create(null));
    }

    @Test
    void clientTickTakesOneToggleKeyPressPerTick() {
        boolean enabled = LivingHorizonsConfig.get().enabled;
        pressToggleAndTick();
        assertEquals(!enabled, LivingHorizonsConfig.get().enabled);
        pressToggleAndTick();
        assertEquals(enabled, LivingHorizonsConfig.get().enabled);
    }

    static void pressToggleAndTick() {
        // The key is pressed and released before the tick, so the press must be counted although
        // the key is no longer down when the tick reads it.
        key("key.livinghorizons.toggle").setDown(true);
        key("key.livinghorizons.toggle").setDown(false);
        mc.tick();
    }

    @Test
    void levelTickReachesTheModThroughTheMixin() {
        assertNotNull(mc.level);
        float flicker = torchTint();
        // One level tick runs with a supplier that always answers true.
        mc.level.tick(() -> true);
        assertNotEquals(flicker, torchTint());
    }

    static float torchTint() {
        // A fresh render state is filled by LightTweaks. Its x tint must differ after the level
        // tick, which shows the tick reached the flicker.
        LightmapRenderState state = new LightmapRenderState();
        LightTweaks.apply(state);
        return state.blockLightTint.x();
    }

    @Test
    void pluginAddsTheSodiumMixinsOnlyWhenSodiumIsInstalled() {
        // With Sodium present, the plugin must list both Sodium mixins and the Indigo one.
        assertTrue(new LivingHorizonsMixinPlugin().getMixins().containsAll(List.of(
                "sodium.SodiumBlockRendererMixin", "sodium.SodiumRenderRegionMixin", "fabric.IndigoBlockRendererMixin")));
        // Setting launcher.sodium to false must drop every Sodium mixin but keep Indigo. The
        // finally block clears the property so later plugins see the default.
        System.setProperty("launcher.sodium", "false");
        try {
            List<String> mixins = new LivingHorizonsMixinPlugin().getMixins();
            assertFalse(mixins.stream().anyMatch(mixin -> mixin.startsWith("sodium.")));
            assertTrue(mixins.contains("fabric.IndigoBlockRendererMixin"));
        } finally {
            System.clearProperty("launcher.sodium");
        }
    }
}
