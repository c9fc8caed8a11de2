/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

import org.jspecify.annotations.Nullable;

/** A pipeline with the sources its shaders were compiled from; an invalid one (a shader missing) draws nothing. */
public record CompiledRenderPipeline(RenderPipeline pipeline, @Nullable String vertexSource, @Nullable String fragmentSource,
                                     boolean isValid) {
}
