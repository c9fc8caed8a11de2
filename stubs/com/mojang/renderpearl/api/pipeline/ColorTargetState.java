/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

import org.jspecify.annotations.Nullable;

/** Colour attachment state; a null blend function writes colours unblended. */
public record ColorTargetState(@Nullable BlendFunction blendFunction) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
