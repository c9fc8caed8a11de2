/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** A later register under the same location replaces the texture. */
    public void register(Identifier location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** The texture registered under the location, or null. */
    public AbstractTexture getTexture(Identifier location) {
        // Unknown locations give null here; the game loads and registers one.
        return textures.get(location);
    }
}
