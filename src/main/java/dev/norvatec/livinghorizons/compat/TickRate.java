package dev.norvatec.livinghorizons.compat;

import net.minecraft.class_1937;

/**
 * World-tick gate; this version has no tick-rate manager, so gated updates always run.
 */
public final class TickRate {

    private TickRate() {
    }

    /** Always true here, see the class comment. */
    public static boolean runsNormally(class_1937 level) {
        // Ignores the level, so the result never depends on which world is passed.
        return true;
    }
}
