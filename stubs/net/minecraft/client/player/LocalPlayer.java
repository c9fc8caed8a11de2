/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    private Component overlayMessage;

    public LocalPlayer(ClientLevel level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    /** The message shown above the hotbar. */
    public void sendOverlayMessage(Component message) {
        overlayMessage = message;
    }
}
