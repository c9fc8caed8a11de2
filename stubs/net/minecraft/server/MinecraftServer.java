/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server;

/** The server's clocks and the weather it was told to run. */
public class MinecraftServer {
    private final ServerClockManager clockManager = new ServerClockManager();
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public void setWeatherParameters(int clearWeatherTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearWeatherTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }
}
