package dev.norvatec.livinghorizons.client.sway;

/**
 * Detection and vertex-color helpers for Embeddium setups.
 */
public final class LegacySodium {

    /** Whether Embeddium's chunk color writer class is present on this instance. */
    public static final boolean EMBEDDIUM =
            exists("org.embeddedt.embeddium.render.chunk.ChunkColorWriter");

    private LegacySodium() {
    }

    /**
     * Multiplies the RGB channels of an ABGR vertex color by its top byte (used as shade), rounding, and returns the color with full alpha.
     */
    public static int foldShade(int abgr) {
        // Unsigned shift keeps the shade byte in 0..255, since a signed shift would make it
        // negative for shades of 128 and up.
        int a = abgr >>> 24;
        // Adding 127 before dividing rounds to nearest. For example, red 255 with shade 128 gives
        // (32640 + 127) / 255 = 128.
        int r = ((abgr & 0xFF) * a + 127) / 255;
        int g = (((abgr >> 8) & 0xFF) * a + 127) / 255;
        int b = (((abgr >> 16) & 0xFF) * a + 127) / 255;
        return 0xFF000000 | (b << 16) | (g << 8) | r;
    }

    private static boolean exists(String className) {
        try {
            // Passing false for initialize only checks that the class is present and never runs
            // its static initializer.
            Class.forName(className, false, LegacySodium.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
