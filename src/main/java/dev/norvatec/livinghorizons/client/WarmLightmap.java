/*
 * Builds a static render pipeline for a full-screen triangle pass that uses the screen-quad vertex
 * shader and the livinghorizons lightmap fragment shader, and holds one shared warmth value. Any
 * class can read the value through warmth(), but only classes in this package can change it,
 * through setWarmth().
 */
package dev.norvatec.livinghorizons.client;

import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The lightmap pass that adds the sun's warmth: a full-screen pipeline with the mod's own lightmap fragment shader.
 */
public final class WarmLightmap {
    public static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("livinghorizons", "pipeline/lightmap"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.fromNamespaceAndPath("livinghorizons", "core/lightmap"))
            .withBindGroupLayout(BindGroupLayouts.LIGHTMAP_INFO)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build();
    /**
     * Stays 0 until setWarmth is first called.
     */
    private static float warmth;

    private WarmLightmap() {
    }

    /** The current sun warmth. */
    public static float warmth() {
        return warmth;
    }

    /**
     * Stores the value as given, with no clamping.
     */
    static void setWarmth(float value) {
        warmth = value;
    }
}
