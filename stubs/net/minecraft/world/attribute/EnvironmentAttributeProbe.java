/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.attribute;

import org.joml.Vector4f;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;

// The visual attributes at the camera, from its level's day time: the sun's angle (0 at noon, 90 at
// sunset), the sky light, the moon phase and the sunrise/sunset glow. Without a level, or in a level
// with fixed time, each attribute reads its default value.
public class EnvironmentAttributeProbe {
    private Level level;

    // The camera points the probe at its level each frame.
    public void tick(Level level) {
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        if (level == null || level.dimensionType().hasFixedTime()) return attribute.defaultValue();
        long dayTime = level.getLevelData().dayTime;
        float angle = (float) Mth.frac((dayTime + partialTick) / 24000.0 - 0.25) * 360.0F;
        Object value = attribute.defaultValue();
        if (attribute == EnvironmentAttributes.SUN_ANGLE) value = angle;
        else if (attribute == EnvironmentAttributes.SKY_LIGHT_LEVEL) value = 15.0F - level.getSkyDarken();
        else if (attribute == EnvironmentAttributes.MOON_PHASE) value = MoonPhase.values()[(int) Math.floorMod(dayTime / 24000L, 8L)];
        else if (attribute == EnvironmentAttributes.SUNRISE_SUNSET_COLOR) {
            // An orange glow while the sun is within about 24 degrees of the horizon, strongest on it.
            float glow = Mth.clamp(1.0F - Math.abs(Mth.cos(angle * Mth.DEG_TO_RAD)) / 0.4F, 0.0F, 1.0F);
            value = new Vector4f(1.0F, 0.55F + 0.25F * (1.0F - glow), 0.25F, glow * glow);
        }
        return (T) value;
    }
}
