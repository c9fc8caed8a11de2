/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/** The client's texture atlases by id. */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) {
            throw new IllegalStateException("No atlas " + id);
        }
        return atlas;
    }
}
