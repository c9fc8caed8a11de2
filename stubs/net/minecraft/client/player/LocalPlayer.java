/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    private Component overlayMessage;

    public LocalPlayer(ClientLevel level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    /** The message shown above the hotbar. */
    public void sendOverlayMessage(Component message) {
        overlayMessage = message;
    }

    public Component overlayMessage() {
        return overlayMessage;
    }

    // The forward key walks the way the player faces.
    @Override
    protected Vec3 movementInput() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != this || !mc.options.keyUp.isDown()) return Vec3.ZERO;
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }
}
