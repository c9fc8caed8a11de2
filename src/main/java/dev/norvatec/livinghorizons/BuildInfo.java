package dev.norvatec.livinghorizons;

/**
 * The mod version and the Minecraft version of this build.
 */
public final class BuildInfo {
    public static final String VERSION = "1.14.3+1.12.2";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private BuildInfo() {
    }
}
