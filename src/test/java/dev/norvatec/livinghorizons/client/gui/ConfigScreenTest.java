/*
 * Tests the Living Horizons settings screen under Fabric. A client is booted once into a temporary
 * game directory, the screen is opened through the first "modmenu" entrypoint, and it is driven
 * with the Input helpers, which render frames and send mouse and keyboard events. All tests share
 * that one client and the config read through c(). A test that changes a setting puts it back,
 * because later tests assert default values. open() must run before any row or button lookup,
 * since those lookups read the children of the current screen.
 */
package dev.norvatec.livinghorizons.client.gui;

import static dev.norvatec.livinghorizons.client.gui.Input.button;
import static dev.norvatec.livinghorizons.client.gui.Input.click;
import static dev.norvatec.livinghorizons.client.gui.Input.frame;
import static dev.norvatec.livinghorizons.client.gui.Input.list;
import static dev.norvatec.livinghorizons.client.gui.Input.moveTo;
import static dev.norvatec.livinghorizons.client.gui.Input.press;
import static dev.norvatec.livinghorizons.client.gui.Input.row;
import static dev.norvatec.livinghorizons.client.gui.Input.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.main.Main;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screen under Fabric, opened from Mod Menu's entry and driven with the mouse and keyboard. */
class ConfigScreenTest {
    /**
     * JUnit gives the whole class one directory, which start() passes as --gameDir. The saved
     * config therefore lands at gameDir/config/livinghorizons.json, the file the Done test reads.
     */
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    /**
     * Each call goes through LivingHorizonsConfig.get(), so assertions read the values the screen
     * has just written.
     */
    static LivingHorizonsConfig c() {
        return LivingHorizonsConfig.get();
    }

    @BeforeAll
    static void start() throws Exception {
        // Boots the client once for the class; every test then works on this instance.
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
    }

    /** Mod Menu's config button: the factory of the mod's "modmenu" entrypoint, with Mod Menu's screen as parent. */
    static void open() {
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        // The parent is null, so leaving the screen clears it, which the Done test checks with
        // assertNull.
        mc.gui.setScreen(modMenu.getModConfigScreenFactory().create(null));
    }

    static void slide(AbstractWidget slider, double from, double to) {
        // The pointer x is the slider's x plus 4, plus (width − 8) times the fraction. For a 150
        // px slider and from = 0.25 that is x + 4 + 142 × 0.25 = x + 39.5. The button is pressed
        // here and not released, so the caller can check the state while the slider is held before
        // it releases.
        moveTo(slider.getX() + 4 + (slider.getWidth() - 8) * from, slider.getY() + 10);
        mc.mouseHandler.onButton(0, MouseHandler.PRESS);
        moveTo(slider.getX() + 4 + (slider.getWidth() - 8) * to, slider.getY() + 10);
    }

    @Test
    void modMenuEntryDrawsEveryRowOfEveryTabFromTheLangFile() {
        open();
        Set<String> drawn = new HashSet<>();
        for (String tab : List.of("Atmosphere", "Light", "World", "Life")) {
            click(button(tab));
            SettingsList list = list();
            moveTo(list.getX() + 20, list.getY() + 20);
            // scroll starts at −1, so the body always runs once. Each pass records the current
            // amount, collects the texts of a fresh frame, then scrolls down 30. The loop stops
            // once a scroll leaves the amount unchanged, that is, at the bottom of the list.
            for (double scroll = -1; scroll != list.scrollAmount(); mc.mouseHandler.onScroll(-30)) {
                scroll = list.scrollAmount();
                drawn.addAll(texts());
            }
            // Every row with a non-edit-box widget must have had its label drawn at some scroll
            // position, and every keyed row needs a tooltip entry in the lang file. The row key is
            // the failure message.
            for (SettingsList.Row row : list.children()) {
                if (row.widget != null && !(row.widget instanceof EditBox)) {
                    assertTrue(drawn.contains(row.widget.getMessage().getString()), row.key);
                }
                if (row.key != null) assertTrue(Language.getInstance().has("livinghorizons.options." + row.key + ".tooltip"), row.key);
            }
        }
        // These strings pin the default values: the Balanced preset, the default biome list, a
        // 4-block cloud height and 60% life.
        assertTrue(drawn.containsAll(List.of("Living Horizons settings", "Preset: Balanced", "Reset page", "Done", "Fog",
                "minecraft:desert, minecraft:badlands", "Cloud height: 4 blocks", "Life amount: 60%")), drawn::toString);
        // Fails if any drawn text still holds a raw translation key, such as
        // "livinghorizons.options.fog_strength".
        assertTrue(drawn.stream().noneMatch(text -> text.matches(".*\\b(livinghorizons|options|gui)\\.[a-z_.]+.*")), drawn::toString);
    }

    @Test
    void eachKindOfRowChangesTheSettingItNames() {
        open();
        boolean depthFog = c().depthFog;
        // The mouse click flips the toggle and Enter on the still-focused toggle flips it back, so
        // both input paths are covered.
        click(row("depth_fog"));
        assertEquals(!depthFog, c().depthFog);
        press(257); // Enter on the focused toggle
        assertEquals(depthFog, c().depthFog);

        AbstractWidget fog = row("fog_strength");
        // While the slider is held, the label already reads 75%, but the config keeps its 0.5
        // until the button is released.
        slide(fog, 0.25, 0.75);
        assertEquals("Fog strength: 75%", fog.getMessage().getString());
        assertEquals(0.5, c().fogStrength, "held sliders apply when let go");
        mc.mouseHandler.onButton(0, MouseHandler.RELEASE);
        // The value comes from a pixel position, hence the tolerance.
        assertEquals(0.75, c().fogStrength, 1e-9);

        EditBox biomes = (EditBox) row("excluded_biomes");
        click(biomes);
        // Each typed character goes through charTyped. The edit reaches the config without Enter,
        // and Backspace drops the trailing x.
        for (char ch : "minecraft:plainsx".toCharArray()) mc.keyboardHandler.charTyped(ch);
        press(259); // Backspace
        // After this check, the box is emptied with Backspace so excludedBiomes ends empty.
        assertEquals("minecraft:plains", c().excludedBiomes);
        while (!biomes.getValue().isEmpty()) press(259);

        click(button("Light"));
        AbstractWidget clouds = row("cloud_height");
        // Dragging from the left end to the middle must give 10 blocks, and the label is in
        // blocks, not in percent.
        slide(clouds, 0.0, 0.5);
        mc.mouseHandler.onButton(0, MouseHandler.RELEASE);
        assertEquals(10, c().cloudHeight);
        assertEquals("Cloud height: 10 blocks", clouds.getMessage().getString());
        // Restores the values that other tests assert as defaults.
        c().fogStrength = 0.5;
        c().cloudHeight = 4;
        c().excludedBiomes = "";
    }

    /** Rows scrolled out of view keep the widget place they were last drawn at; the row drawn there answers. */
    @Test
    void scrolledToTheBottomTheMouseOnADrawnRowGivesThatRowsKey() {
        open();
        SettingsList list = list();
        frame();
        moveTo(list.getX() + 20, list.getY() + 20);
        // A scroll of −100 goes past the end, so the list rests at its bottom.
        mc.mouseHandler.onScroll(-100);
        frame();
        int drawn = 0;
        for (int i = 0; i < list.children().size(); i++) {
            SettingsList.Row row = list.children().get(i);
            int top = Input.top(list, i);
            // Only rows whose whole 22 px lie inside the list count. keyAt at each such row's
            // middle (top + 10) must name that row.
            if (row.key != null && top >= list.getY() && top + 22 <= list.getY() + list.getHeight()) {
                drawn++;
                assertEquals(row.key, list.keyAt(list.getX() + 20, top + 10));
            }
        }
        // More than three rows must have been checked for the test to mean anything.
        assertTrue(drawn > 3);
    }

    @Test
    void presetButtonGoesFromCustomToBalancedThenCyclesMaximumMinimumBalanced() {
        open();
        // Changing a row first makes the preset Custom. The first click then goes to Balanced,
        // which turns aerialPerspective back on.
        click(row("aerial_perspective"));
        click(button("Preset"));
        assertEquals("Preset: Balanced", button("Preset").getMessage().getString());
        assertTrue(c().aerialPerspective);
        click(button("Preset"));
        assertEquals("Preset: Maximum", button("Preset").getMessage().getString());
        assertTrue(c().sunShadows);
        click(button("Preset"));
        assertEquals("Preset: Minimum", button("Preset").getMessage().getString());
        assertEquals(0.3, c().lifeAmount);
        // The cycle ends on Balanced, so later tests see its values, e.g. lifeAmount 0.6.
        click(button("Preset"));
        assertEquals("Preset: Balanced", button("Preset").getMessage().getString());
        assertEquals(0.6, c().lifeAmount);
    }

    @Test
    void resetRestoresTheDefaultsOfTheOpenPageOnly() {
        open();
        // The values are set straight on the config, not through the screen. Reset on the Light
        // page must restore only shadowStrength and cloudHeight.
        c().fogStrength = 0.9;
        c().shadowStrength = 0.1;
        c().cloudHeight = 12;
        click(button("Light"));
        click(button("Reset page"));
        assertEquals(0.6, c().shadowStrength);
        assertEquals(4, c().cloudHeight);
        assertEquals(0.9, c().fogStrength);
        // The row's label is read again after the reset, so the widget must be refreshed as well
        // as the config.
        assertEquals("Shadow strength: 60%", row("shadow_strength").getMessage().getString());
        c().fogStrength = 0.5;
    }

    @Test
    void doneSavesTheFileAndAppliesTheKillSwitch() throws Exception {
        Path file = gameDir.resolve("config/livinghorizons.json");
        open();
        int rebuilds = mc.levelExtractor.rebuilds;
        click(row("enabled"));
        assertFalse(c().enabled);
        // Toggling does not write the file: it still holds the earlier true until the screen is
        // left.
        assertTrue(Files.readString(file).contains("\"enabled\": true"), "saved on leaving");
        click(button("Done"));
        assertNull(mc.gui.screen());
        assertTrue(Files.readString(file).contains("\"enabled\": false"));
        // Each time the screen is left, one level rebuild follows. After a tick, no TuftParticle
        // remains once the mod is off.
        assertEquals(rebuilds + 1, mc.levelExtractor.rebuilds);
        mc.tick();
        assertFalse(mc.particleEngine.countByClass().containsKey("TuftParticle"));

        open();
        click(row("enabled"));
        // Escape saves the file and rebuilds just as Done does, bringing the count to two
        // rebuilds.
        press(256); // Escape leaves the same way
        assertTrue(c().enabled);
        assertTrue(Files.readString(file).contains("\"enabled\": true"));
        assertEquals(rebuilds + 2, mc.levelExtractor.rebuilds);
    }

    @Test
    void sliderLabelReadsOffAtZeroAndARoundedPercentOtherwise() {
        // The screen is reopened for each value so the label is built from the config. 0.375
        // rounds to 38%. 0.004 rounds to 0%, yet stays a number because it is above zero. Only
        // exactly 0 reads OFF.
        for (double value : new double[] {0.375, 0.004, 0.0}) {
            c().fogStrength = value;
            open();
            String label = row("fog_strength").getMessage().getString();
            assertEquals(value == 0.375 ? "Fog strength: 38%" : value > 0 ? "Fog strength: 0%" : "Fog strength: OFF", label);
        }
        c().fogStrength = 0.5;
    }

    /** Clips come from a test pack: depth_fog has 2 frames (a compare), aerial_perspective 3, ground_fog is cut short. */
    @Test
    void previewDrawsTheClipFramesItsHeaderGivesOrTheNameAndTooltip() {
        open();
        // Without the pack, the preview shows the option's name and tooltip and draws no clip.
        assertTrue(texts().containsAll(List.of("Living Horizons", "Turns the whole mod on or off.")));
        assertTrue(clips().isEmpty());

        PackRepository packs = mc.getResourcePackRepository();
        packs.register("test/previews", "previewpack");
        packs.addPack("test/previews");
        // The pack is registered and selected, and the resources are reloaded; the screen is then
        // reopened so it picks up the clips.
        mc.options.updateResourcePacks(packs);
        open();
        List<GuiGraphicsExtractor.Blit> compare = hover("depth_fog");
        // The compare draws two blits, each from a texture 432 px tall, which is two 216 px
        // frames, with ON and OFF labels.
        assertEquals(2, compare.size());
        assertTrue(compare.stream().allMatch(b -> b.textureHeight() == 2 * 216));
        assertTrue(texts().containsAll(List.of("ON", "OFF")));
        List<GuiGraphicsExtractor.Blit> shared = hover("fog_strength");
        assertTrue(shared.getFirst().texture().getPath().endsWith("/depth_fog.png"));
        // The animated clip is one blit from a three-frame texture. Its v offset is a whole
        // multiple of 216, so exactly one frame shows.
        List<GuiGraphicsExtractor.Blit> animated = hover("aerial_perspective");
        assertEquals(1, animated.size());
        assertEquals(3 * 216, animated.getFirst().textureHeight());
        assertEquals(0, animated.getFirst().v() % 216);
        assertTrue(hover("ground_fog").isEmpty());
        // The cut-short clip draws nothing, and the name falls back to text drawn at y = 54.
        assertTrue(frame().texts.stream().anyMatch(t -> t.text().equals("Ground fog") && t.y() == 48 + 6));
        // Deselects the pack and reloads, so the other tests see no previews.
        packs.removePack("test/previews");
        mc.options.updateResourcePacks(packs);
    }

    static List<GuiGraphicsExtractor.Blit> hover(String key) {
        AbstractWidget widget = row(key);
        // Points 5 px inside the row's widget, so the preview shows that row, then renders.
        moveTo(widget.getX() + 5, widget.getY() + 5);
        return clips();
    }

    static List<GuiGraphicsExtractor.Blit> clips() {
        // Only blits whose texture lies under textures/gui/preview/ count as clip frames.
        return frame().blits.stream().filter(b -> b.texture().getPath().startsWith("textures/gui/preview/")).toList();
    }
}
