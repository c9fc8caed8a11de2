/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    protected GameType gameMode = GameType.SURVIVAL;
    private boolean fallFlying;

    public Player(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Pushes the abilities to the client; the stand-in has no connection, so nothing is sent. */
    public void onUpdateAbilities() {
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void startFallFlying() {
        fallFlying = true;
    }
}
