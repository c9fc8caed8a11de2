/* Stand-in for the host: written from this project's calls. */
package net.minecraft.util;

/** Packed 0xAARRGGBB colours. */
public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static float alphaFloat(int color) {
        return alpha(color) / 255.0F;
    }

    public static float redFloat(int color) {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public static float greenFloat(int color) {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public static float blueFloat(int color) {
        return (color & 0xFF) / 255.0F;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The given alpha over the RGB of {@code color}. */
    public static int color(int alpha, int color) {
        return (alpha & 0xFF) << 24 | color & 0xFFFFFF;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        // Rounds each channel, unlike Minecraft, which floors it: 0.5 gives 128 here but 127 in
        // the game.
        return color(Math.round(alpha * 255.0F), Math.round(red * 255.0F), Math.round(green * 255.0F), Math.round(blue * 255.0F));
    }
}
