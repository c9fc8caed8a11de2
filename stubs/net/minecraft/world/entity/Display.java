/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Display extends Entity {
    public Display(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }
}
