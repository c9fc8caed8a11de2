/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderPipeline(List<Snippet> snippets, @Nullable Identifier location, @Nullable Identifier vertexShader,
                             @Nullable Identifier fragmentShader, List<BindGroupLayout> bindGroupLayouts,
                             ColorTargetState colorTargetState, Map<Integer, VertexFormat> vertexBindings,
                             PrimitiveTopology primitiveTopology, boolean cull) {

    public static Builder builder(Snippet... snippets) {
        return new Builder(List.of(snippets));
    }

    public record Snippet(String name) {
    }

    public static final class Builder {
        private final List<Snippet> snippets;
        private @Nullable Identifier location;
        private @Nullable Identifier vertexShader;
        private @Nullable Identifier fragmentShader;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private final Map<Integer, VertexFormat> vertexBindings = new TreeMap<>();
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;

        private Builder(List<Snippet> snippets) {
            this.snippets = snippets;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String path) {
            return withVertexShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String path) {
            return withFragmentShader(Identifier.withDefaultNamespace(path));
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            vertexBindings.put(slot, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(snippets, location, vertexShader, fragmentShader, List.copyOf(bindGroupLayouts),
                    colorTargetState, Map.copyOf(vertexBindings), primitiveTopology, cull);
        }
    }
}
