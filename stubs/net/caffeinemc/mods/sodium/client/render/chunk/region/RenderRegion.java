/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.render.chunk.region;

/** A block of 8 x 4 x 8 sections drawn together; its shader clock counts from when it was created. */
public class RenderRegion {
    public static final int WIDTH = 8;
    public static final int HEIGHT = 4;
    private final long creationTime = System.currentTimeMillis();

    public long getCreationTime() {
        return creationTime;
    }
}
