/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTexture;

public abstract class AbstractTexture {
    protected GpuTexture texture;

    public GpuTexture getTexture() {
        if (texture == null) throw new IllegalStateException("Texture has not been created");
        return texture;
    }
}
