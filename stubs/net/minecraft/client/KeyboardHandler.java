/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** The keyboard (GLFW key codes): keys go to the open screen, or to the key mappings bound to them when none is open. */
public class KeyboardHandler {
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int key, int action) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // Only a press reaches the screen here; the game also hands key repeats to the open
            // screen.
            if (action == PRESS) screen.keyPressed(key, 0, 0);
            return;
        }
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getDefaultKey() == key) mapping.setDown(action != RELEASE);
        }
    }

    public void charTyped(char character) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(character, 0);
    }
}
