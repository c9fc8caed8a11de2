package dev.norvatec.livinghorizons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;

/** Lookups of the particle and block {@link TextureAtlas}es through the client's atlas manager. */
public final class ModAtlases {
    private ModAtlases() {}

    public static TextureAtlas particles() {
        // Both lookups throw if the atlas manager has no atlas under that id, rather than
        // returning null.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES);
    }

    public static TextureAtlas blocks() {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
    }
}
