/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet("globals");
    public static final RenderPipeline GUI_TEXTURED = gui("gui_textured");
    public static final RenderPipeline VIGNETTE = gui("vignette");
    public static final RenderPipeline LIGHTMAP = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/lightmap"))
            .withVertexShader("core/screenquad")
            .withFragmentShader("core/lightmap")
            .withBindGroupLayout(BindGroupLayouts.LIGHTMAP_INFO)
            .build();
    public static final RenderPipeline SKY = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/sky"))
            .withVertexShader("core/sky")
            .withFragmentShader("core/sky")
            .build();
    public static final RenderPipeline CLOUDS = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/clouds"))
            .withVertexShader("core/rendertype_clouds")
            .withFragmentShader("core/rendertype_clouds")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build();

    private RenderPipelines() {
    }

    private static RenderPipeline gui(String name) {
        return RenderPipeline.builder(GLOBALS_SNIPPET)
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build();
    }
}
