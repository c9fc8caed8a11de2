package dev.norvatec.livinghorizons.compat;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.Heightmap;

/** Access to world {@link Heightmap} readings. */
public final class Heights {
    private Heights() {}

    /** The ground surface: the top motion-blocking block, ignoring leaves. */
    public static int groundNoLeaves(LevelReader level, int x, int z) {
        // Leaves are skipped, so under trees this gives the ground height rather than the canopy
        // top.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }
}
