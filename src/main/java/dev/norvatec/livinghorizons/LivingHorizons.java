package dev.norvatec.livinghorizons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common-side identity for the mod: the id string and the root logger.
 */
public final class LivingHorizons {
    /** Mod namespace. */
    public static final String MOD_ID = "livinghorizons";

    /** Shared logger for the whole mod. */
    public static final Logger LOGGER = LoggerFactory.getLogger("Living Horizons");

    /**
     * Private so the class stays a static holder; being final, it also cannot be subclassed.
     */
    private LivingHorizons() {
        // Constants-only holder; nothing to instantiate.
    }
}
