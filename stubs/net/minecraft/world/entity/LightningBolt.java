/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

// Flashes the sky a few times over a few ticks, then goes.
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;
    private int flashes;

    public LightningBolt(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
        this.flashes = level.getRandom().nextInt(3) + 1;
    }

    /** A visual-only bolt lights the sky but sets no fire and hurts nothing. */
    public void setVisualOnly(boolean visualOnly) {
        // This flag is never read, and this bolt sets no fire and hurts nothing either way, unlike
        // the game's.
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        life--;
        if (life < 0) {
            if (flashes == 0) {
                discard();
            } else if (life < -level.getRandom().nextInt(10)) {
                flashes--;
                life = 1;
            }
        }
        if (life >= 0 && level.isClientSide()) level.setSkyFlashTime(2);
    }
}
