package dev.norvatec.livinghorizons.compat;

/**
 * Carries the render partial tick behind a {@code DeltaTracker}-shaped surface, so shared code can capture {@code DeltaTracker.of(partialTick)} and read {@code getGameTimeDeltaPartialTick(runsNormally)}.
 */
public final class DeltaTracker {

    private static final DeltaTracker INSTANCE = new DeltaTracker();

    private float partialTick;

    private DeltaTracker() {
    }

    /** Captures the render partial tick on the shared instance. */
    public static DeltaTracker of(float partialTick) {
        // There is one shared instance, so each call overwrites the value for every holder. A
        // reference kept from an earlier call reads the latest tick.
        INSTANCE.partialTick = partialTick;
        return INSTANCE;
    }

    /** The shared instance holding the last captured partial tick. */
    public static DeltaTracker current() {
        return INSTANCE;
    }

    /** The captured render partial tick; {@code runsNormally} is ignored. */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
