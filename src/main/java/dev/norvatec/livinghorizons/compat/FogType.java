package dev.norvatec.livinghorizons.compat;

import net.minecraft.class_3486;
import net.minecraft.class_4184;

/** What the camera sits in, for the camera-in-fluid fog read. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE;

    /** The fluid at the camera, as a {@link FogType}. */
    public static FogType of(class_4184 camera) {
        var fluid = camera.method_19334();
        // Water is tested first; a fluid that is neither water nor lava yields NONE.
        if (fluid.method_15767(class_3486.field_15517)) {
            return WATER;
        }
        return fluid.method_15767(class_3486.field_15518) ? LAVA : NONE;
    }
}
