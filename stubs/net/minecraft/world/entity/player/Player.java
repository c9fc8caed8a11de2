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

    public void stopFallFlying() {
        fallFlying = false;
    }

    public GameType gameMode() {
        return gameMode;
    }

    @Override
    protected boolean isFlyingMode() {
        return abilities.flying || isSpectator();
    }

    @Override
    protected boolean isGliding() {
        return fallFlying;
    }

    @Override
    protected boolean noPhysics() {
        return isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        // Gliding ends here only on the ground or in water; the game also ends it when no usable
        // elytra is worn.
        if (fallFlying && (onGround || isInWater())) fallFlying = false;
    }

    // The integrated server's player and the client's player are one person: what one is told
    // (game mode, flying, gliding) is copied to the other.
    protected static void copyState(Player from, Player to) {
        to.gameMode = from.gameMode;
        to.abilities.flying = from.abilities.flying;
        to.fallFlying = from.fallFlying;
    }
}
