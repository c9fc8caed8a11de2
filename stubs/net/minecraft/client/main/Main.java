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

import launcher.FabricLauncher;
import launcher.NeoForgeLauncher;
import launcher.boot.GameClassLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/**
 * Starts the client: {@code --loader fabric|neoforge} (fabric), {@code --gameDir DIR} (./run),
 * {@code --ticks N} (200), {@code --world NAME} ("New World"). The loader loads the mods on the class
 * path; the client shows the title screen, opens or creates the world, runs the ticks (each followed by
 * a frame) until done or stopped, prints what the mods did and exits.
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
        Map<String, String> opts = new HashMap<>(Map.of("loader", "fabric", "gameDir", "run", "ticks", "200", "world", "New World"));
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
        String world = opts.get("world");
        if (mc.getLevelSource().levelExists(world)) {
            mc.createWorldOpenFlows().openWorld(world, () -> mc.gui.setScreen(new TitleScreen()));
        } else {
            LevelSettings settings = new LevelSettings(world, GameType.SURVIVAL,
                    new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false), false, WorldDataConfiguration.DEFAULT);
            mc.createWorldOpenFlows().createFreshLevel(world, settings, new WorldOptions(world.hashCode(), true, false),
                    WorldPresets::createNormalWorldDimensions, mc.gui.screen());
        }
        int ticks = 0;
        for (int n = Integer.parseInt(opts.get("ticks")); ticks < n && mc.isRunning(); ticks++) {
            mc.tick();
            mc.gameRenderer.render(mc.getDeltaTracker(), true);
        }
        return report(mc, opts.get("loader"), ticks);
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
                .append("level game time: ").append(mc.level == null ? "no level" : mc.level.getGameTime()).append('\n')
                .append("live particles: ").append(mc.particleEngine.countParticles()).append(" ").append(mc.particleEngine.countByClass()).append('\n')
                .append("mixins applied:\n");
        GameClassLoader.appliedMixins().forEach((target, mixins) -> out.append("  ").append(target).append(" <- ").append(mixins).append('\n'));
        return out.toString().stripTrailing();
    }
}
