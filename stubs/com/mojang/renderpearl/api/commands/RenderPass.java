/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Records the state it is given and each draw call; draws nothing. */
public class RenderPass {
    private final Deque<String> debugGroups = new ArrayDeque<>();
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<Integer, GpuBufferSlice> vertexBuffers = new HashMap<>();
    private final List<Draw> draws = new ArrayList<>();
    private CompiledRenderPipeline pipeline;
    private GpuBuffer indexBuffer;
    private VertexFormat.IndexType indexType;

    public record Draw(CompiledRenderPipeline pipeline, int indexCount, int instanceCount, int firstIndex,
                       int baseVertex, int firstInstance) {
    }

    public void pushDebugGroup(Supplier<String> label) {
        debugGroups.push(label.get());
    }

    public void popDebugGroup() {
        debugGroups.pop();
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
        uniforms.put(name, value);
    }

    public GpuBufferSlice uniform(String name) {
        return uniforms.get(name);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
        vertexBuffers.put(slot, buffer);
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        this.indexBuffer = buffer;
        this.indexType = type;
    }

    public void draw(int firstVertex, int vertexCount) {
        draws.add(new Draw(pipeline, vertexCount, 1, firstVertex, 0, 0));
    }

    public List<Draw> draws() {
        return draws;
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        draws.add(new Draw(pipeline, indexCount, instanceCount, firstIndex, baseVertex, firstInstance));
    }
}
