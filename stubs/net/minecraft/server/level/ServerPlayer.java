/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    /** Moves the player into the level at the given position and rotation. */
    public void teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                           float yRot, float xRot, boolean setCamera) {
        stopRiding();
        this.level = level;
        snapTo(x, y, z, yRot, xRot);
    }
}
