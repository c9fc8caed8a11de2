/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Sprites by name; an unknown name gives the atlas's missing sprite. */
public class TextureAtlas extends AbstractTexture {
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing;

    public TextureAtlas(Iterable<TextureAtlasSprite> sprites, TextureAtlasSprite missing) {
        for (TextureAtlasSprite sprite : sprites) this.sprites.put(sprite.contents().name(), sprite);
        this.missing = missing;
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.getOrDefault(name, missing);
    }
}
