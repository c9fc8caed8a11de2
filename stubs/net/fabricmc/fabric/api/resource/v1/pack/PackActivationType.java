/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.resource.v1.pack;

public enum PackActivationType {
    /**
     * The game's type also has NORMAL and ALWAYS_ENABLED.
     */
    DEFAULT_ENABLED
}
