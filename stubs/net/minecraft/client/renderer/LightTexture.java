/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packed light with block and sky light both at 15. */
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;
}
