/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.platform;

/** The game window's framebuffer size in pixels. */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
