/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** The in-game HUD; the stand-in has no HUD elements of its own to draw. */
public class Hud {
    private boolean isHidden;

    /** Hides the HUD, as the hide-GUI key does. */
    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!isHidden) {
            extractCameraOverlays(graphics, deltaTracker);
        }
    }

    private void extractCameraOverlays(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
