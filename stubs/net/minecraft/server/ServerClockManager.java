/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

/** Total ticks of each world clock. */
public class ServerClockManager {
    private final Map<Holder<WorldClock>, Long> totalTicks = new HashMap<>();

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        totalTicks.put(clock, ticks);
    }
}
