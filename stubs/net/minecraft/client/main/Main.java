/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.main;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.terraformersmc.modmenu.api.ModMenuApi;

import launcher.FabricLauncher;
import launcher.NeoForgeLauncher;
import launcher.boot.GameClassLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Starts the client: {@code --loader fabric|neoforge} (fabric), {@code --gameDir DIR} (./run),
 * {@code --ticks N} (200; 0 runs until the client is stopped), {@code --world NAME} ("New World"),
 * {@code --noWorld true|false} (false), {@code --open modmenu|neoforge} (opens the first mod's config screen through
 * that entry once the world is open), {@code --press NAME} (presses the key of that key mapping). The loader loads the mods on the class path; the client shows the
 * title screen, opens or creates the world, runs the ticks (each followed by a frame) until done or
 * stopped, prints what the mods did and exits. The mod's developer runs stop the client themselves: with
 * {@code -Dlivinghorizons.devShots} or {@code -Dlivinghorizons.exitOnTitle} the ticks default to 0, and
 * no world is opened with {@code exitOnTitle} (it waits on the title screen) or with {@code devShots} and
 * {@code devNewWorld} (the mod opens that world from the title screen).
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.out.println(run(args));
        System.exit(0);
    }

    /** The start without the exit: returns the report. */
    public static String run(String... args) throws Exception {
        boolean exitOnTitle = Boolean.getBoolean("livinghorizons.exitOnTitle");
        boolean devShots = Boolean.getBoolean("livinghorizons.devShots");
        boolean modOpensWorld = exitOnTitle || devShots && !System.getProperty("livinghorizons.devNewWorld", "").isEmpty();
        Map<String, String> opts = new HashMap<>(Map.of("loader", "fabric", "gameDir", "run", "ticks",
                exitOnTitle || devShots ? "0" : "200", "world", "New World", "noWorld", Boolean.toString(modOpensWorld),
                "open", "", "press", ""));
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--") || !opts.containsKey(args[i].substring(2))) throw new IllegalArgumentException("Unknown option " + args[i]);
            opts.put(args[i].substring(2), args[i + 1]);
        }
        Path gameDir = Files.createDirectories(Path.of(opts.get("gameDir")).toAbsolutePath());
        Minecraft mc = Minecraft.start(gameDir);
        switch (opts.get("loader")) {
            case "fabric" -> FabricLauncher.start(mc);
            case "neoforge" -> NeoForgeLauncher.start(mc);
            default -> throw new IllegalArgumentException("--loader is fabric or neoforge");
        }
        mc.gui.setScreen(new TitleScreen());
        if (!Boolean.parseBoolean(opts.get("noWorld"))) openOrCreate(mc, opts.get("world"));
        openConfigScreen(mc, opts.get("open"));
        press(mc, opts.get("press"));
        int ticks = mc.run(Integer.parseInt(opts.get("ticks")));
        return report(mc, opts.get("loader"), ticks);
    }

    /**
     * {@code --open modmenu}: Mod Menu's config button of the first mod with a factory; {@code --open neoforge}:
     * the mod list's config button of the first mod that registered an IConfigScreenFactory.
     */
    private static void openConfigScreen(Minecraft mc, String entry) {
        Screen parent = mc.gui.screen();
        switch (entry) {
            case "" -> { }
            case "modmenu" -> mc.gui.setScreen(FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst()
                    .getModConfigScreenFactory().create(parent));
            case "neoforge" -> ModList.get().forEachModContainer((id, container) -> {
                if (mc.gui.screen() == parent) container.getCustomExtension(IConfigScreenFactory.class)
                        .ifPresent(factory -> mc.gui.setScreen(factory.createScreen(container, parent)));
            });
            default -> throw new IllegalArgumentException("--open is modmenu or neoforge");
        }
    }

    /** {@code --press NAME}: the key of the key mapping NAME is pressed and let go before the first tick. */
    private static void press(Minecraft mc, String mapping) {
        if (mapping.isEmpty()) return;
        KeyMapping key = Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(mapping)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping " + mapping));
        mc.keyboardHandler.keyPress(key.getDefaultKey(), KeyboardHandler.PRESS);
        mc.keyboardHandler.keyPress(key.getDefaultKey(), KeyboardHandler.RELEASE);
    }

    private static void openOrCreate(Minecraft mc, String world) {
        if (mc.getLevelSource().levelExists(world)) {
            mc.createWorldOpenFlows().openWorld(world, () -> mc.gui.setScreen(new TitleScreen()));
        } else {
            LevelSettings settings = new LevelSettings(world, GameType.SURVIVAL,
                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), false, WorldDataConfiguration.DEFAULT);
            mc.createWorldOpenFlows().createFreshLevel(world, settings, new WorldOptions(world.hashCode(), true, false),
                    WorldPresets::createNormalWorldDimensions, mc.gui.screen());
        }
    }

    private static String report(Minecraft mc, String loader, int ticks) throws Exception {
        String config;
        try (Stream<Path> files = Files.walk(mc.gameDirectory.toPath().resolve("config"))) {
            config = files.filter(Files::isRegularFile).map(Path::toString).collect(Collectors.joining(", "));
        } catch (NoSuchFileException e) {
            config = "none";
        }
        StringBuilder out = new StringBuilder("Started under " + loader + ", ran " + ticks + " ticks\n")
                .append("config files: ").append(config).append('\n')
                .append("keys: ").append(Arrays.stream(mc.options.keyMappings).map(KeyMapping::getName).collect(Collectors.joining(", "))).append('\n')
                .append("packs available: ").append(mc.getResourcePackRepository().getAvailableIds()).append('\n')
                .append("packs selected: ").append(mc.getResourcePackRepository().getSelectedIds()).append('\n')
                .append("screen: ").append(mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getSimpleName()).append('\n')
                .append(mc.gui.screen() == null ? "" : "screen text: " + mc.gameRenderer.gui.texts.stream()
                        .map(GuiGraphicsExtractor.Text::text).collect(Collectors.joining(" | ")) + '\n')
                .append("screenshots: ").append(screenshots(mc)).append('\n')
                .append("level game time: ").append(mc.level == null ? "no level" : mc.level.getGameTime()).append('\n')
                .append("live particles: ").append(mc.particleEngine.countParticles()).append(" ").append(mc.particleEngine.countByClass()).append('\n')
                .append("mixins applied:\n");
        GameClassLoader.appliedMixins().forEach((target, mixins) -> out.append("  ").append(target).append(" <- ").append(mixins).append('\n'));
        return out.toString().stripTrailing();
    }

    private static String screenshots(Minecraft mc) throws Exception {
        try (Stream<Path> files = Files.list(mc.gameDirectory.toPath().resolve("screenshots"))) {
            return files.count() + " in " + mc.gameDirectory.toPath().resolve("screenshots");
        } catch (NoSuchFileException e) {
            return "none";
        }
    }
}
