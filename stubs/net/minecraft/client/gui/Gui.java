/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** Holds the HUD, the open screen and the overlay of the client. */
public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;
    private @Nullable Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public @Nullable Overlay overlay() {
        return overlay;
    }

    /** The old screen is told it was removed; the new one is laid out at the window size. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
        }
    }
}
