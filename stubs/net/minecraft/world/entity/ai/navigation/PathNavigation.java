/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

/** Holds the target a mob was sent to and the speed to go at; no path finding happens here. */
public class PathNavigation {
    private Vec3 target;
    private double speed;

    public void moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
    }
}
