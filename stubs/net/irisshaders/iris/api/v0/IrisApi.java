/* Stand-in for the host: written from this project's calls. */
package net.irisshaders.iris.api.v0;

/** The shader-pack mod's API: whether a pack is in use, as the user (or a test) sets it. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    /**
     * Iris has no setter; its answer follows the pack actually loaded.
     */
    public void setShaderPackInUse(boolean inUse) {
        shaderPackInUse = inUse;
    }
}
