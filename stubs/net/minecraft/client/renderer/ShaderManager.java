/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jspecify.annotations.Nullable;

/**
 * Builds post chains from assets/<ns>/post_effect/<name>.json and loads their shaders' sources from the
 * selected packs. A chain that fails to build triggers the recovery: the resource packs are turned off.
 */
public class ShaderManager {
    private final Map<Identifier, Optional<PostChain>> postChains = new HashMap<>();
    /** Every shader source loaded, as it will be compiled, by location. */
    public final Map<Identifier, String> shaderSources = new HashMap<>();
    /** The failures the recovery was triggered for. */
    public final List<Exception> recoveries = new ArrayList<>();

    /** The chain, or null when it could not be built or needs a target outside allowedTargets. */
    public @Nullable PostChain getPostChain(Identifier id, Set<Identifier> allowedTargets) {
        Optional<PostChain> chain = postChains.get(id);
        if (chain == null) {
            try {
                chain = Optional.of(loadPostChain(id));
            } catch (Exception e) {
                chain = Optional.empty();
                tryTriggerRecovery(e);
            }
            postChains.put(id, chain);
        }
        return chain.filter(c -> allowedTargets.containsAll(c.externalTargets())).orElse(null);
    }

    /** Resources changed: chains and shaders are built again on their next use. */
    public void reload() {
        postChains.clear();
        shaderSources.clear();
    }

    private PostChain loadPostChain(Identifier id) throws IOException {
        Resource file = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(id.withPath("post_effect/" + id.getPath() + ".json"));
        JsonObject json = JsonParser.parseString(file.readAllAsString()).getAsJsonObject();
        Set<String> internal = json.has("targets") ? json.getAsJsonObject("targets").keySet() : Set.of();
        Set<Identifier> external = new HashSet<>();
        for (JsonElement element : json.getAsJsonArray("passes")) {
            JsonObject pass = element.getAsJsonObject();
            loadShader(shader(pass.get("vertex_shader").getAsString(), ".vsh"));
            loadShader(shader(pass.get("fragment_shader").getAsString(), ".fsh"));
            List<String> targets = new ArrayList<>();
            targets.add(pass.get("output").getAsString());
            if (pass.has("inputs")) {
                for (JsonElement input : pass.getAsJsonArray("inputs")) {
                    if (input.getAsJsonObject().has("target")) targets.add(input.getAsJsonObject().get("target").getAsString());
                }
            }
            for (String target : targets) {
                if (!internal.contains(target)) external.add(Identifier.parse(target));
            }
        }
        return new PostChain(external);
    }

    private static Identifier shader(String name, String extension) {
        Identifier id = Identifier.parse(name);
        return id.withPath("shaders/" + id.getPath() + extension);
    }

    private String loadShader(Identifier location) throws IOException {
        Resource resource = Minecraft.getInstance().getResourceManager().getResourceOrThrow(location);
        String contents = resource.readAllAsString();
        shaderSources.put(location, contents);
        return contents;
    }

    /** The game's answer to a broken shader: the resource packs are turned off and reloaded. */
    private void tryTriggerRecovery(Exception exception) {
        recoveries.add(exception);
        Minecraft.getInstance().getResourcePackRepository().setSelected(List.of());
    }
}
