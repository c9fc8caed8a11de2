/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level;

/**
 * Holds nothing in this stub, unlike Minecraft's, which carries the data pack and feature flag
 * settings.
 */
public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {
    }
}
