/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds post chains from assets/<ns>/post_effect/<name>.json, compiles pipelines, and loads the shaders' sources
 * (assets/<ns>/shaders/<path>) from the selected packs. A chain that fails to build triggers the recovery: the
 * resource packs are turned off. A change of the selected packs reloads everything on its next use.
 */
public class ShaderManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ShaderManager");
    private final Map<Identifier, Optional<PostChain>> postChains = new HashMap<>();
    private final Map<RenderPipeline, CompiledRenderPipeline> compiled = new HashMap<>();
    /** Every shader source loaded, as it will be compiled, by location. */
    public final Map<Identifier, String> shaderSources = new HashMap<>();
    /** The failures the recovery was triggered for. */
    public final List<Exception> recoveries = new ArrayList<>();
    private List<String> packs = List.of();
    private int generation;

    /** The chain, or null when it could not be built or needs a target outside allowedTargets. */
    public @Nullable PostChain getPostChain(Identifier id, Set<Identifier> allowedTargets) {
        checkPacks();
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

    /** The post chains that have run, by id. */
    public List<Identifier> postChainsRun() {
        return postChains.entrySet().stream().filter(e -> e.getValue().filter(c -> !c.processed().isEmpty()).isPresent())
                .map(Map.Entry::getKey).sorted(Comparator.comparing(Identifier::toString)).toList();
    }

    /** The pipeline with its shaders' sources; a shader that cannot be loaded leaves it invalid (drawing nothing). */
    public CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        checkPacks();
        return compiled.computeIfAbsent(pipeline, p -> {
            try {
                return new CompiledRenderPipeline(p, source(p.vertexShader(), ".vsh"), source(p.fragmentShader(), ".fsh"), true);
            } catch (IOException e) {
                LOGGER.error("Couldn't compile pipeline {}: {}", p.location(), e.toString());
                return new CompiledRenderPipeline(p, null, null, false);
            }
        });
    }

    /** Counts the reloads, so renderers holding their own programs know to build them again. */
    public int generation() {
        checkPacks();
        return generation;
    }

    /** Resources changed: chains, pipelines and shaders are built again on their next use. */
    public void reload() {
        postChains.clear();
        compiled.clear();
        shaderSources.clear();
        generation++;
    }

    private void checkPacks() {
        List<String> selected = List.copyOf(Minecraft.getInstance().getResourcePackRepository().getSelectedIds());
        if (!selected.equals(packs)) {
            packs = selected;
            reload();
        }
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
                for (JsonElement e : pass.getAsJsonArray("inputs")) {
                    JsonObject input = e.getAsJsonObject();
                    if (input.has("target")) targets.add(input.get("target").getAsString());
                    if (input.has("location")) checkTexture(Identifier.parse(input.get("location").getAsString()));
                }
            }
            for (String target : targets) {
                if (!internal.contains(target)) external.add(Identifier.parse(target));
            }
        }
        return new PostChain(external);
    }

    /** A texture input: registered with the texture manager, or a texture file in the packs. */
    private static void checkTexture(Identifier location) throws IOException {
        Identifier id = location.withPath("textures/effect/" + location.getPath() + ".png");
        if (Minecraft.getInstance().getTextureManager().getTexture(id) == null
                && Minecraft.getInstance().getResourceManager().getResource(id).isEmpty()) {
            throw new FileNotFoundException("No texture " + id);
        }
    }

    private static Identifier shader(String name, String extension) {
        Identifier id = Identifier.parse(name);
        return id.withPath("shaders/" + id.getPath() + extension);
    }

    private @Nullable String source(@Nullable Identifier shader, String extension) throws IOException {
        return shader == null ? null : loadShader(shader(shader.toString(), extension));
    }

    /** A shader's source by its location, as it will be compiled. */
    public String loadShader(Identifier location) throws IOException {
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
