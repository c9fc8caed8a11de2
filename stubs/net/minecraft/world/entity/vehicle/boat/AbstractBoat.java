/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AbstractBoat extends Entity {
    private boolean inputLeft;
    private boolean inputRight;
    private boolean inputUp;
    private boolean inputDown;

    public AbstractBoat(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    /** The paddle keys held this tick. */
    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }
}
