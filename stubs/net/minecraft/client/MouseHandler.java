/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** The mouse: its position in GUI pixels (the GUI scale is 1) and its buttons and wheel, handed to the open screen. */
public class MouseHandler {
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Moving with a button held drags. */
    public void onMove(double x, double y) {
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        // The game also hands the screen the distance moved since the previous event.
        if (screen != null && heldButton >= 0) screen.mouseDragged(x, y, heldButton);
    }

    public void onButton(int button, int action) {
        Screen screen = minecraft.gui.screen();
        heldButton = action == PRESS ? button : -1;
        if (screen == null) return;
        if (action == PRESS) screen.mouseClicked(xpos, ypos, button);
        else screen.mouseReleased(xpos, ypos, button);
    }

    /** Positive scrolls up. */
    public void onScroll(double scrollY) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(xpos, ypos, scrollY);
    }
}
