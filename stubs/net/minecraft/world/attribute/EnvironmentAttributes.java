/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.attribute;

import org.joml.Vector4f;
import org.joml.Vector4fc;

import net.minecraft.world.level.MoonPhase;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("visual/sun_angle", 0f);
    public static final EnvironmentAttribute<Float> SKY_LIGHT_LEVEL = new EnvironmentAttribute<>("visual/sky_light_level", 15f);
    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = new EnvironmentAttribute<>("visual/moon_phase", MoonPhase.FULL_MOON);
    public static final EnvironmentAttribute<Vector4fc> SUNRISE_SUNSET_COLOR = new EnvironmentAttribute<>("visual/sunrise_sunset_color", new Vector4f());

    private EnvironmentAttributes() {
    }
}
