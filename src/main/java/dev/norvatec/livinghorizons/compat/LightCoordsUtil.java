/*
 * Reads a block's packed light value and merges two packed values, where bits 4–7 hold block light
 * and bits 20–23 hold sky light.
 */
package dev.norvatec.livinghorizons.compat;

import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_761;

/** Version-neutral sky/block light helpers. */
public final class LightCoordsUtil {

    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightCoordsUtil() {
    }

    public static int getLightCoords(class_1920 level, class_2338 pos) {
        return class_761.method_23794(level, pos);
    }

    /**
     * Each channel takes its maximum on its own, so block 3, sky 15 merged with block 12, sky 0
     * gives block 12, sky 15.
     */
    public static int max(int coords1, int coords2) {
        int block = Math.max(coords1 >> 4 & 0xF, coords2 >> 4 & 0xF);
        int sky = Math.max(coords1 >> 20 & 0xF, coords2 >> 20 & 0xF);
        return block << 4 | sky << 20;
    }
}
