/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** A post effect: the external targets it reads and writes; process records the target it ran on. */
public class PostChain {
    private final Set<Identifier> externalTargets;
    private final List<RenderTarget> processed = new ArrayList<>();

    public PostChain(Set<Identifier> externalTargets) {
        this.externalTargets = Set.copyOf(externalTargets);
    }

    public Set<Identifier> externalTargets() {
        return externalTargets;
    }

    public List<RenderTarget> processed() {
        return processed;
    }

    public void process(RenderTarget mainTarget, GraphicsResourceAllocator allocator) {
        processed.add(mainTarget);
    }
}
