/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }
}
