/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class ShaderManager {
    private final Map<Identifier, PostChain> postChains;

    public ShaderManager(Map<Identifier, PostChain> postChains) {
        this.postChains = Map.copyOf(postChains);
    }

    /** The loaded chain under id, or null when there is none or it needs a target outside allowedTargets. */
    public @Nullable PostChain getPostChain(Identifier id, Set<Identifier> allowedTargets) {
        PostChain chain = postChains.get(id);
        if (chain == null || !allowedTargets.containsAll(chain.externalTargets())) return null;
        return chain;
    }
}
