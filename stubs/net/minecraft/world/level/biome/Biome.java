/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    // Temperature drops this much per block above sea level.
    private static final float LAPSE_PER_BLOCK = 0.00125f;
    private static final float SNOW_BELOW = 0.15f;

    private final boolean hasPrecipitation;
    private final float baseTemperature;

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        // Cooling starts right at sea level here, with no noise and no temperature modifier,
        // whereas Minecraft's biome starts cooling only some blocks higher and adds noise.
        float temperature = baseTemperature - Math.max(0, pos.getY() - seaLevel) * LAPSE_PER_BLOCK;
        return temperature < SNOW_BELOW;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos, seaLevel) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
