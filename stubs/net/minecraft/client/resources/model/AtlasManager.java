/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/** The client's texture atlases by id, each stitched from the PNGs of its texture folder in the selected packs. */
public class AtlasManager {
    private static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
    private static final int WIDTH = 1024;
    /** Per atlas: the texture folder its sprites come from and the prefix of their names. */
    private static final Map<Identifier, String[]> SOURCES = Map.of(
            AtlasIds.PARTICLES, new String[] {"particle", ""},
            AtlasIds.BLOCKS, new String[] {"block", "block/"});
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        String[] source = SOURCES.get(id);
        if (source == null) {
            throw new IllegalStateException("No atlas " + id);
        }
        // Stitched on first request and then cached; the game stitches its atlases during a
        // resource reload and reads their sources from atlas definition files rather than a fixed
        // table.
        return atlases.computeIfAbsent(id, _ -> stitch(source[0], source[1]));
    }

    /** Packs and resources changed: the atlases are stitched anew on their next use. */
    public void reload() {
        atlases.clear();
    }

    private static TextureAtlas stitch(String folder, String prefix) {
        List<SpriteContents> contents = new ArrayList<>();
        String dir = "textures/" + folder;
        Map<Identifier, Resource> found = Minecraft.getInstance().getResourceManager()
                .listResources(dir, id -> id.getPath().endsWith(".png"));
        found.forEach((file, resource) -> {
            String path = file.getPath();
            Identifier name = Identifier.fromNamespaceAndPath(file.getNamespace(),
                    prefix + path.substring(dir.length() + 1, path.length() - 4));
            try (InputStream in = resource.open()) {
                NativeImage image = NativeImage.read(in);
                // An animated sprite stacks square frames top to bottom.
                int size = Math.min(image.getWidth(), image.getHeight());
                contents.add(new SpriteContents(name, size, size, image));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        NativeImage missingImage = new NativeImage(16, 16, false);
        for (int i = 0; i < 256; i++) missingImage.setPixel(i % 16, i / 16, (i / 8 + i / 128) % 2 == 0 ? 0xFFF800F8 : 0xFF000000);
        contents.add(new SpriteContents(MISSING, 16, 16, missingImage));
        // Shelf packing: tallest first, left to right, a new row when one is full.
        contents.sort(Comparator.comparingInt(SpriteContents::height).reversed());
        int[][] at = new int[contents.size()][];
        int x = 0, y = 0, row = 0;
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            if (x + c.width() > WIDTH) {
                x = 0;
                y += row;
                row = 0;
            }
            at[i] = new int[] {x, y};
            x += c.width();
            row = Math.max(row, c.height());
        }
        int height = Integer.highestOneBit(Math.max(1, y + row) * 2 - 1);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        TextureAtlasSprite missing = null;
        for (int i = 0; i < contents.size(); i++) {
            TextureAtlasSprite sprite = new TextureAtlasSprite(contents.get(i), WIDTH, height, at[i][0], at[i][1]);
            if (contents.get(i).name().equals(MISSING)) missing = sprite;
            else sprites.add(sprite);
        }
        return new TextureAtlas(sprites, missing);
    }
}
