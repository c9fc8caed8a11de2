package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Wind slant for rain and snow: a column is offset by the returned X and Z
 * values at height {@code y}, along one fixed heading shared by rain and snow.
 */
public final class RainSlant {
    /** Current rain slant factor; 0 when off. */
    private static float rain;
    /** Current snow slant factor; 0 when off. */
    private static float snow;

    private RainSlant() {}

    /** Refreshes the slant for this frame. */
    public static void update(ClientLevel level, double cameraX, double cameraZ, float partialTick) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (!cfg.enabled || !cfg.slantedRain || Exclusions.active()) {
            // Zero factors make every offset zero, so rain and snow fall straight down.
            snow = 0.0f;
            rain = 0.0f;
            return;
        }
        // Multiplying by 0.05 converts ticks into seconds at 20 ticks per second.
        float time = (level.getGameTime() + partialTick) * 0.05f;
        float gust = cfg.windGusts ? Gusts.band(cameraX, cameraZ, time) : 0.0f;
        // Rain leans harder in a storm and in gusts; snow follows the same wind
        // and leans further in a snowstorm.
        rain = 0.10f + 0.14f * level.getThunderLevel(partialTick) + 0.10f * gust;
        snow = 0.25f + 0.30f * Atmosphere.snowstorm(partialTick) + 0.20f * gust;
    }

    /** X offset of a rain column at height {@code y}. */
    public static float rainX(float y) {
        // (-0.88, -0.47) is almost a unit vector. The slant factor is therefore roughly the
        // horizontal drift per block of height.
        return -0.88f * rain * y;
    }

    /** Z offset of a rain column at height {@code y}. */
    public static float rainZ(float y) {
        return -0.47f * rain * y;
    }

    /** X offset of a snowfall column at height {@code y}. */
    public static float snowX(float y) {
        return -0.88f * snow * y;
    }

    /** Z offset of a snowfall column at height {@code y}. */
    public static float snowZ(float y) {
        return -0.47f * snow * y;
    }
}
