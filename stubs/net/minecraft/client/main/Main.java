/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.main;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.terraformersmc.modmenu.api.ModMenuApi;

import launcher.FabricLauncher;
import launcher.NeoForgeLauncher;
import launcher.boot.GameClassLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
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
 * that entry once the world is open), {@code --press NAME} (presses that key, see {@link #key}), {@code --input EVENTS}
 * (a player's input at given ticks, see {@link #feed}), {@code --shaderPack true|false} (false: whether the shader-pack
 * mod's API answers that a pack is in use). The loader loads the mods on the class path; the client shows the
 * title screen, opens or creates the world, runs the ticks (each followed by a frame) until done or
 * stopped, prints what the mods did and exits. The mod's developer runs stop the client themselves: with
 * {@code -Dlivinghorizons.devShots} or {@code -Dlivinghorizons.exitOnTitle} the ticks default to 0, and
 * no world is opened with {@code exitOnTitle} (it waits on the title screen) or with {@code devShots} and
 * {@code devNewWorld} (the mod opens that world from the title screen).
 */
public final class Main {
    /** GLFW's codes of the named keys. */
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
            "delete", 261, "right", 262, "left", 263, "down", 264, "up", 265);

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
                "open", "", "press", "", "input", "", "shaderPack", "false"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--") || !opts.containsKey(args[i].substring(2))) throw new IllegalArgumentException("Unknown option " + args[i]);
            opts.put(args[i].substring(2), args[i + 1]);
        }
        Path gameDir = Files.createDirectories(Path.of(opts.get("gameDir")).toAbsolutePath());
        Minecraft mc = Minecraft.start(gameDir);
        IrisApi.getInstance().setShaderPackInUse(Boolean.parseBoolean(opts.get("shaderPack")));
        switch (opts.get("loader")) {
            case "fabric" -> FabricLauncher.start(mc);
            case "neoforge" -> NeoForgeLauncher.start(mc);
            default -> throw new IllegalArgumentException("--loader is fabric or neoforge");
        }
        mc.gui.setScreen(new TitleScreen());
        if (!Boolean.parseBoolean(opts.get("noWorld"))) openOrCreate(mc, opts.get("world"));
        openConfigScreen(mc, opts.get("open"));
        if (!opts.get("press").isEmpty()) key(mc, opts.get("press"));
        int ticks = run(mc, Integer.parseInt(opts.get("ticks")), opts.get("input"));
        return report(mc, opts.get("loader"), ticks);
    }

    /** The main loop, stopping after each tick that has input to feed it (a tick of 0 feeds before the first tick). */
    private static int run(Minecraft mc, int maxTicks, String input) {
        TreeMap<Integer, List<String>> events = new TreeMap<>();
        for (String event : input.split(";")) {
            String[] at = event.strip().split(" ", 2);
            if (at.length == 2) events.computeIfAbsent(Integer.parseInt(at[0]), t -> new ArrayList<>()).add(at[1]);
        }
        int ticks = 0;
        for (Map.Entry<Integer, List<String>> at : events.entrySet()) {
            if (maxTicks > 0 && at.getKey() > maxTicks) break;
            if (at.getKey() > ticks) ticks += mc.run(at.getKey() - ticks);
            if (!mc.isRunning()) return ticks;
            at.getValue().forEach(event -> feed(mc, event));
        }
        return maxTicks > 0 && ticks >= maxTicks ? ticks : ticks + mc.run(maxTicks > 0 ? maxTicks - ticks : 0);
    }

    /**
     * One input event, through the client's mouse and keyboard handlers as the window would send it (GUI pixels,
     * left button): {@code move X Y}, {@code click X Y}, {@code drag X Y X2 Y2} (press at X Y, move, let go),
     * {@code scroll X Y AMOUNT} (positive is up), {@code key NAME} (pressed and let go) or {@code type TEXT}.
     */
    private static void feed(Minecraft mc, String event) {
        String[] a = event.split(" ");
        switch (a[0]) {
            case "move" -> mc.mouseHandler.onMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click", "drag" -> {
                mc.mouseHandler.onMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                mc.mouseHandler.onButton(0, MouseHandler.PRESS);
                if (a[0].equals("drag")) mc.mouseHandler.onMove(Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                mc.mouseHandler.onButton(0, MouseHandler.RELEASE);
            }
            case "scroll" -> {
                mc.mouseHandler.onMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                mc.mouseHandler.onScroll(Double.parseDouble(a[3]));
            }
            case "key" -> key(mc, a[1]);
            case "type" -> event.substring("type ".length()).chars().forEach(c -> mc.keyboardHandler.charTyped((char) c));
            default -> throw new IllegalArgumentException("Unknown input " + event);
        }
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

    /**
     * A key pressed and let go: a key mapping's key by the mapping's name, else a key by its name (escape, enter,
     * tab, backspace, delete, the arrows right, left, down and up, a letter or a digit).
     */
    private static void key(Minecraft mc, String name) {
        int code = Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(name)).mapToInt(KeyMapping::getDefaultKey)
                .findFirst().orElseGet(() -> name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))
                        ? Character.toUpperCase(name.charAt(0)) : KEYS.getOrDefault(name, -1));
        if (code < 0) throw new IllegalArgumentException("No key or key mapping " + name);
        mc.keyboardHandler.keyPress(code, KeyboardHandler.PRESS);
        mc.keyboardHandler.keyPress(code, KeyboardHandler.RELEASE);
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
                .append("post chains run: ").append(mc.getShaderManager().postChainsRun()).append('\n')
                .append("hotbar message: ").append(mc.player == null || mc.player.overlayMessage() == null ? "none"
                        : mc.player.overlayMessage().getString()).append('\n')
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
