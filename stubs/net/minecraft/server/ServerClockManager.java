/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.WorldClock;

/** Total ticks of each world clock; the overworld's day clock is the day time of its level data. */
public class ServerClockManager {
    private final MinecraftServer server;
    private final Map<Holder<WorldClock>, Long> totalTicks = new HashMap<>();

    public ServerClockManager(MinecraftServer server) {
        this.server = server;
    }

    private boolean isDayClock(Holder<WorldClock> clock) {
        ServerLevel overworld = server.overworld();
        return overworld != null && overworld.dimensionType().defaultClock().map(clock::equals).orElse(false);
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        if (isDayClock(clock)) server.overworld().getLevelData().dayTime = ticks;
        else totalTicks.put(clock, ticks);
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return isDayClock(clock) ? server.overworld().getLevelData().dayTime : totalTicks.getOrDefault(clock, 0L);
    }
}
