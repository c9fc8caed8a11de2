/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.server;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;

/** The singleplayer server. It runs on the client's thread: the client level's tick ticks it. */
public class IntegratedServer extends MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    /** The overworld is built for this server, since a level keeps the server it belongs to. */
    public IntegratedServer(Function<IntegratedServer, ServerLevel> overworld) {
        this.overworld = overworld.apply(this);
    }

    /** Runs the task; the stand-in has no separate server thread, so it runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    @Override
    public ServerLevel overworld() {
        return overworld;
    }

    @Override
    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server's own source; the stand-in keeps no world spawn, so it stands at the first player. */
    public CommandSourceStack createCommandSourceStack() {
        List<ServerPlayer> players = playerList.getPlayers();
        return new CommandSourceStack(this, players.isEmpty() ? Vec3.ZERO : players.get(0).position(), false);
    }

    /** One server tick: the weather clocks, then each player takes its client's position. */
    public void tickServer(BooleanSupplier haveTime) {
        // haveTime goes unused here; the game passes it down so optional work can stop when the
        // tick runs out of time.
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) player.pullFromClient();
    }
}
