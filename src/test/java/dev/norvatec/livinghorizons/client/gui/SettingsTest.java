/*
 * Tests the NeoForge side with the livinghorizons.devConfig property set during start-up. start()
 * boots the client once and captures stderr, so the log of the config self-test can be checked,
 * then passes the output on to the real stderr. All tests share the client and its config. The
 * ordering only pins the pack test last, because that test runs Main again. Key presses take
 * effect only on the next mc.tick().
 */
package dev.norvatec.livinghorizons.client.gui;

import static dev.norvatec.livinghorizons.client.gui.Input.button;
import static dev.norvatec.livinghorizons.client.gui.Input.click;
import static dev.norvatec.livinghorizons.client.gui.Input.press;
import static dev.norvatec.livinghorizons.client.gui.Input.row;
import static dev.norvatec.livinghorizons.client.gui.Input.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.data.AtlasIds;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Under NeoForge with the config self-test on: the mod list's entry, the two keys and the Living World pack. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {
    /**
     * Raw key codes sent through Input.press; the tests assert which action each code triggers.
     */
    static final int TOGGLE_KEY = 13;
    static final int SETTINGS_KEY = 14;
    /**
     * The pack id as it appears among the selected ids and in options.txt.
     */
    static final String PACK = "mod/livinghorizons:resourcepacks/living_world";
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static String log;

    @BeforeAll
    static void start() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The property must be set before Main.run. The finally block restores stderr and clears
        // the property even when start-up throws.
        System.setProperty("livinghorizons.devConfig", "true");
        System.setErr(new PrintStream(captured, true));
        try {
            Main.run("--loader", "neoforge", "--gameDir", gameDir.toString(), "--ticks", "3");
        } finally {
            System.setErr(err);
            System.clearProperty("livinghorizons.devConfig");
        }
        log = captured.toString();
        // Copies the captured output to the real stderr so it still shows in the run.
        err.print(log);
        mc = Minecraft.getInstance();
    }

    @Test
    void configSelfTestAtStartLogsNoFailure() {
        // (?s) lets .* span lines, and [1-9]\d* rejects a count of zero checks.
        assertTrue(log.matches("(?s).*LHTEST config: [1-9]\\d* checks, 0 failed.*"), log);
        assertFalse(log.contains("LHTEST config FAIL"));
    }

    @Test
    void modListEntryOpensTheScreenOverItsParent() {
        ModContainer container = ModList.get().getModContainerById("livinghorizons").orElseThrow();
        Screen modList = new TitleScreen();
        mc.gui.setScreen(modList);
        // Done must return to the exact parent passed to createScreen, checked by identity.
        mc.gui.setScreen(container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, modList));
        assertTrue(texts().contains("Living Horizons settings"));
        click(button("Done"));
        assertSame(modList, mc.gui.screen());
        // Closes the screen so later tests start with none open.
        mc.gui.setScreen(null);
    }

    @Test
    void toggleKeyFlipsTheKillSwitchSavesItAndSaysSoAboveTheHotbar() throws Exception {
        int rebuilds = mc.levelExtractor.rebuilds;
        press(TOGGLE_KEY);
        // The press is handled on the tick.
        mc.tick();
        assertFalse(LivingHorizonsConfig.get().enabled);
        // Unlike the screen, which saves on leaving, the key writes the file at once. It also
        // triggers one rebuild and a message above the hotbar.
        assertTrue(Files.readString(gameDir.resolve("config/livinghorizons.json")).contains("\"enabled\": false"));
        assertEquals(rebuilds + 1, mc.levelExtractor.rebuilds);
        assertEquals("Living Horizons off", mc.player.overlayMessage().getString());
        mc.tick();
        assertFalse(mc.particleEngine.countByClass().containsKey("TuftParticle"));
        // Turns the mod back on so the remaining tests run with it enabled.
        press(TOGGLE_KEY);
        mc.tick();
        assertTrue(LivingHorizonsConfig.get().enabled);
        assertEquals("Living Horizons on", mc.player.overlayMessage().getString());
    }

    @Test
    void settingsKeyOpensTheScreenOnlyWhenNoScreenIsOpen() {
        press(SETTINGS_KEY);
        mc.tick();
        assertInstanceOf(LivingHorizonsConfigScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        press(SETTINGS_KEY);
        // The press is queued, then a screen opens before the tick handles it.
        mc.gui.setScreen(new TitleScreen()); // a screen opens before the press is handled
        mc.tick();
        assertInstanceOf(TitleScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        // A second tick with no screen must not open the settings either, so the press was
        // consumed, not deferred.
        mc.tick();
        assertNull(mc.gui.screen(), "the press was used up");
    }

    /** Offered once at start; turned off in the screen it stays off, also after a restart. */
    @Test
    @Order(Integer.MAX_VALUE) // last: it starts the client again
    void livingWorldPackIsOfferedOnceAndTheScreenTogglesIt() throws Exception {
        Path options = gameDir.resolve("options.txt");
        // After the first start, the config marks the pack as offered and options.txt selects it.
        assertTrue(LivingHorizonsConfig.get().livingWorldOffered);
        assertTrue(Files.readString(options).contains(PACK));
        // Kept so a reload can be detected by a new atlas object.
        TextureAtlas particles = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES);
        press(SETTINGS_KEY);
        mc.tick();
        click(button("World"));
        click(row("living_world"));
        click(button("Done"));
        assertFalse(mc.getResourcePackRepository().getSelectedIds().contains(PACK));
        assertFalse(Files.readString(options).contains(PACK));
        assertTrue(particles != mc.getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES), "resources reloaded");

        // Restarts on the same game directory. The pack must stay deselected, so it is not offered
        // again.
        Main.run("--loader", "neoforge", "--gameDir", gameDir.toString(), "--ticks", "3");
        assertFalse(Minecraft.getInstance().getResourcePackRepository().getSelectedIds().contains(PACK));
    }
}
