/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelData;

/** The server's clocks and the weather it was told to run (kept in the overworld's level data). */
public abstract class MinecraftServer {
    private final ServerClockManager clockManager = new ServerClockManager(this);

    public abstract ServerLevel overworld();

    public abstract PlayerList getPlayerList();

    public ServerClockManager clockManager() {
        return clockManager;
    }

    // Clear for clearWeatherTime ticks, or the given rain and thunder for rainTime ticks.
    public void setWeatherParameters(int clearWeatherTime, int rainTime, boolean raining, boolean thundering) {
        LevelData data = overworld().getLevelData();
        data.clearWeatherTime = clearWeatherTime;
        data.rainTime = rainTime;
        data.raining = raining;
        data.thundering = thundering;
    }
}
