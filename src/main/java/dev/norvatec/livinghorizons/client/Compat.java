/*
 * Decides once, when the class loads, whether the shader-pack API is on the classpath, then
 * answers from that cached flag. The short-circuit keeps the API class unreferenced when it is
 * absent.
 */
package dev.norvatec.livinghorizons.client;

import net.irisshaders.iris.api.v0.IrisApi;

/**
 * Checks for other client mods that change how the world is drawn.
 */
public final class Compat {

    /** Whether the shader-pack mod's public API is present on this instance. */
    private static final boolean IRIS = exists("net.irisshaders.iris.api.v0.IrisApi");

    private Compat() {
    }

    /** Whether a shader pack is in use; false when no shader-pack mod is installed. */
    public static boolean isShaderPackActive() {
        // The API class is only touched when it is present.
        return IRIS && IrisApi.getInstance().isShaderPackInUse();
    }

    private static boolean exists(String className) {
        try {
            // Passing false for initialize only looks the class up, so none of its static code
            // runs during the check.
            Class.forName(className, false, Compat.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
