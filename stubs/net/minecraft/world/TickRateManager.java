/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world;

/** Whether the world's ticks run: the stand-in has no command that freezes them. */
public class TickRateManager {
    public boolean runsNormally() {
        // This is always true here, while the game's returns false while ticks are frozen.
        return true;
    }
}
