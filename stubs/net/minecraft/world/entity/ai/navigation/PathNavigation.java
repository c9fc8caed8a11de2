/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.ai.navigation;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.phys.Vec3;

/** Holds the target a mob was sent to and the speed to go at; the mob walks straight at it. */
public class PathNavigation {
    private @Nullable Vec3 target;
    private double speed;

    /**
     * The game's moveTo returns whether a path was found; this one returns nothing and always sets
     * the target, even one that cannot be reached.
     */
    public void moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
    }

    public @Nullable Vec3 target() {
        return target;
    }

    public double speed() {
        return speed;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }
}
