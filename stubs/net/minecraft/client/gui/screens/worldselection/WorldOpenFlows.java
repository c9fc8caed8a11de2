/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.PlainWorldGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.jspecify.annotations.Nullable;

/**
 * Creates and opens singleplayer worlds. A world is saved as {@code saves/<name>/level.dat} (its
 * seed and settings); opening it generates it again from the seed. Opening builds the integrated
 * server, its overworld over the client level's world, and the player standing at the spawn.
 */
public class WorldOpenFlows {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };

    public void openWorld(String levelId, Runnable onCancel) {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.getLevelSource().levelExists(levelId)) {
            onCancel.run();
            return;
        }
        Properties dat = new Properties();
        try (Reader in = Files.newBufferedReader(levelDat(mc, levelId))) {
            dat.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        open(mc, Long.parseLong(dat.getProperty("seed", "0")), GameType.valueOf(dat.getProperty("gameType", "SURVIVAL")),
                WorldPresets.createNormalWorldDimensions(REGISTRIES));
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, @Nullable Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        Properties dat = new Properties();
        dat.setProperty("levelName", settings.levelName());
        dat.setProperty("seed", Long.toString(options.seed()));
        dat.setProperty("gameType", settings.gameType().name());
        dat.setProperty("difficulty", settings.difficultySettings().difficulty().name());
        dat.setProperty("hardcore", Boolean.toString(settings.difficultySettings().hardcore()));
        dat.setProperty("allowCommands", Boolean.toString(settings.allowCommands()));
        try {
            Path file = levelDat(mc, levelId);
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                dat.store(out, "Level");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        open(mc, options.seed(), settings.gameType(), dimensions.apply(REGISTRIES));
    }

    private static Path levelDat(Minecraft mc, String levelId) {
        return mc.getLevelSource().getBaseDir().resolve(levelId).resolve("level.dat");
    }

    private static void open(Minecraft mc, long seed, GameType gameType, WorldDimensions dimensions) {
        if (mc.level != null) mc.level.setServer(null);
        DimensionType type = dimensions.dimensions().get(0);
        PlainWorldGenerator generator = new PlainWorldGenerator(seed);
        ClientLevel level = new ClientLevel(Level.OVERWORLD, type, generator);
        IntegratedServer server = new IntegratedServer(s -> new ServerLevel(s, level));
        level.setServer(server);
        BlockPos spawn = generator.spawn();
        LocalPlayer player = new LocalPlayer(level, 0.6F, 1.8F);
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(player);
        ServerPlayer serverPlayer = new ServerPlayer(server.overworld(), 0.6F, 1.8F);
        serverPlayer.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        serverPlayer.setGameMode(gameType);
        serverPlayer.setClientPlayer(player);
        server.getPlayerList().getPlayers().add(serverPlayer);
        mc.particleEngine.clearParticles();
        mc.level = level;
        mc.player = player;
        mc.setSingleplayerServer(server);
        mc.gui.setScreen(null);
    }
}
