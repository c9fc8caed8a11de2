/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    /** A visual-only bolt lights the sky but sets no fire and hurts nothing. */
    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }
}
