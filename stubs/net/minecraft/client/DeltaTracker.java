/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

/** Hands out the frame's partial tick. */
public interface DeltaTracker {
    /**
     * The game's tracker also gives tick and real-time deltas.
     */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
