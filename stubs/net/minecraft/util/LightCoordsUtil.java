/* Stand-in for the host: written from this project's calls. */
package net.minecraft.util;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int getLightCoords(ClientLevel level, BlockPos pos) {
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }

    /** Per-channel maximum of two packed values. */
    public static int max(int coords1, int coords2) {
        int block = Math.max(coords1 >> 4 & 0xF, coords2 >> 4 & 0xF);
        int sky = Math.max(coords1 >> 20 & 0xF, coords2 >> 20 & 0xF);
        return sky << 20 | block << 4;
    }
}
