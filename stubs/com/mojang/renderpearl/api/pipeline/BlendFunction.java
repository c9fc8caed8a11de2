/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction OVERLAY = new BlendFunction("overlay");
}
