/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.level;

import java.util.Set;

import org.jspecify.annotations.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

// The server's side of the local player: what the server does to it (moves, mounts, modes) is
// passed straight to the client's player, and each server tick it takes the client's position.
public class ServerPlayer extends Player {
    private @Nullable Player client;
    private boolean pulling;

    public ServerPlayer(ServerLevel level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    public void setClientPlayer(@Nullable Player client) {
        this.client = client;
        if (client != null) copyState(this, client);
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        push();
    }

    /** Moves the player into the level at the given position and rotation. */
    public void teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                           float yRot, float xRot, boolean setCamera) {
        // The relatives and setCamera arguments are ignored here, so the camera is never reset;
        // the game points the camera back at the player when setCamera is true.
        stopRiding();
        this.level = level;
        snapTo(x, y, z, yRot, xRot);
    }

    @Override
    public void snapTo(double x, double y, double z) {
        super.snapTo(x, y, z);
        if (client != null && !pulling) client.snapTo(x, y, z);
    }

    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        super.snapTo(x, y, z, yRot, xRot);
        if (client != null && !pulling) client.snapTo(x, y, z, yRot, xRot);
    }

    @Override
    public void startRiding(Entity vehicle, boolean force, boolean sendEvents) {
        super.startRiding(vehicle, force, sendEvents);
        if (client != null && !pulling) client.startRiding(vehicle, force, sendEvents);
    }

    @Override
    public void stopRiding() {
        super.stopRiding();
        if (client != null && !pulling) client.stopRiding();
    }

    // Effects reach the client's player too (the fog and light read them there).
    @Override
    public void addEffect(MobEffectInstance instance) {
        super.addEffect(instance);
        if (client != null) client.addEffect(instance);
    }

    @Override
    public void removeEffect(MobEffect effect) {
        super.removeEffect(effect);
        if (client != null) client.removeEffect(effect);
    }

    @Override
    public void onUpdateAbilities() {
        push();
    }

    @Override
    public void startFallFlying() {
        super.startFallFlying();
        push();
    }

    private void push() {
        if (client != null) copyState(this, client);
    }

    // Takes the client's position, turn, vehicle and gliding (the client moves the player).
    public void pullFromClient() {
        if (client == null) return;
        pulling = true;
        snapTo(client.getX(), client.getY(), client.getZ(), client.getYRot(), client.getXRot());
        if (client.getVehicle() != getVehicle()) {
            if (client.getVehicle() == null) stopRiding();
            else startRiding(client.getVehicle(), true, false);
        }
        pulling = false;
        if (client.isFallFlying() != isFallFlying()) {
            if (client.isFallFlying()) super.startFallFlying();
            else stopFallFlying();
        }
        setDeltaMovement(client.getDeltaMovement().x, client.getDeltaMovement().y, client.getDeltaMovement().z);
        onGround = client.onGround();
    }
}
