/*
 * Holds static sprite slots that load fills from a texture atlas, using names built as a prefix
 * plus an index in the livinghorizons namespace. Each array's length sets how many frames are
 * fetched for its family, so adding a frame means lengthening the array and providing a texture
 * with the matching name. The stale method compares a fresh lookup of the probe sprite with the
 * stored firefly reference, which tells callers when load must run again.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Every sprite the family draws with, resolved once against the atlas they came out of.
 */
final class LifeSprites {
    /** Sprite looked up again in {@link #stale} to tell whether the atlas has changed. */
    private static final Identifier PROBE = id("firefly");

    /**
     * Indexed as [variant][frame]; load reads butterfly_v_f for three variants of two frames each.
     */
    static final TextureAtlasSprite[][] BUTTERFLY = new TextureAtlasSprite[3][2];
    static final TextureAtlasSprite[] BIRD = new TextureAtlasSprite[3];
    static final TextureAtlasSprite[] DRAGONFLY = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] MOTH = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] TUMBLEWEED = new TextureAtlasSprite[8];
    static final TextureAtlasSprite[] VULTURE = new TextureAtlasSprite[3];
    static final TextureAtlasSprite[] GRAIN = new TextureAtlasSprite[3];
    static final TextureAtlasSprite[] FLAKE = new TextureAtlasSprite[3];
    static final TextureAtlasSprite[] WISP = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] GLINT = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] EMBER = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] PUFF = new TextureAtlasSprite[4];
    static final TextureAtlasSprite[] STREAK = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] DROP = new TextureAtlasSprite[2];
    static final TextureAtlasSprite[] BUBBLE = new TextureAtlasSprite[4];

    /**
     * Single-frame sprites, null until load runs.
     */
    static TextureAtlasSprite trail;
    static TextureAtlasSprite firefly;
    static TextureAtlasSprite fish;
    static TextureAtlasSprite breath;
    static TextureAtlasSprite pollen;

    private LifeSprites() {}

    /**
     * Compares by reference, not by name. Before the first load, firefly is null, so any non-null
     * sprite the atlas returns makes this report true.
     */
    static boolean stale(TextureAtlas atlas) {
        return atlas.getSprite(PROBE) != firefly; // a different sprite instance means the sprites must be reloaded
    }

    static void load(TextureAtlas atlas) {
        for (int v = 0; v < BUTTERFLY.length; v++) {
            for (int f = 0; f < 2; f++) {
                BUTTERFLY[v][f] = atlas.getSprite(id("butterfly_" + v + "_" + f));
            }
        }
        fill(atlas, BIRD, "bird_");
        fill(atlas, DRAGONFLY, "dragonfly_");
        fill(atlas, MOTH, "moth_");
        fill(atlas, TUMBLEWEED, "tumbleweed_");
        fill(atlas, VULTURE, "vulture_");
        fill(atlas, GRAIN, "grain_");
        fill(atlas, FLAKE, "flake_");
        fill(atlas, WISP, "wisp_");
        fill(atlas, GLINT, "glint_");
        fill(atlas, EMBER, "ember_");
        fill(atlas, PUFF, "puff_");
        fill(atlas, STREAK, "streak_");
        fill(atlas, DROP, "drop_");
        fill(atlas, BUBBLE, "bubble_");
        trail = atlas.getSprite(id("trail"));
        // Taken from PROBE so that the later comparison in stale checks against this same
        // instance.
        firefly = atlas.getSprite(PROBE);
        fish = atlas.getSprite(id("fish"));
        breath = atlas.getSprite(id("breath"));
        pollen = atlas.getSprite(id("pollen"));
    }

    /**
     * Fills slots 0 to length minus one, so BIRD, of length 3, reads bird_0, bird_1 and bird_2.
     */
    private static void fill(TextureAtlas atlas, TextureAtlasSprite[] target, String prefix) {
        for (int i = 0; i < target.length; i++) {
            target[i] = atlas.getSprite(id(prefix + i));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("livinghorizons", path);
    }
}
