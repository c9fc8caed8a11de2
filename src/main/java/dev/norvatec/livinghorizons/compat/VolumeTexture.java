package dev.norvatec.livinghorizons.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/** A dynamic texture written one 32-bit word per pixel, which can upload whole ranges of rows. */
public final class VolumeTexture {
    private final Identifier location;
    private final String label;
    private final int width;
    private final int height;
    private @Nullable DynamicTexture texture;

    public VolumeTexture(String name, int width, int height) {
        this.location = Identifier.fromNamespaceAndPath("livinghorizons", "textures/effect/" + name + ".png");
        this.label = "Living Horizons " + name;
        this.width = width;
        this.height = height;
    }

    /** Creates and registers the texture on first use, then returns it. */
    public DynamicTexture texture() {
        if (texture == null) {
            texture = new DynamicTexture(() -> label, width, height, true);
            Minecraft.getInstance().getTextureManager().register(location, texture);
        }
        return texture;
    }

    public int width() {
        return width;
    }

    /**
     * Example: word 0x11223344 is stored as 0x11443322. The shifted term keeps only one byte, so a
     * set top bit cannot leak into the result.
     */
    public void setWord(int x, int y, int word) {
        // NativeImage stores pixels as ABGR, so the word's lowest and third bytes are swapped.
        texture().getPixels().setPixel(x, y, word & ~0xFF00FF | (word & 0xFF) << 16 | (word >> 16) & 0xFF);
    }

    /** Uploads rows {@code [y, y + rows)} only, straight from the pixel buffer's memory. */
    public void uploadRows(int y, int rows) {
        DynamicTexture texture = texture();
        // Rows are packed at width * 4 bytes each, so row y starts y * width * 4 bytes in; with
        // width 64, row 10 starts at byte 2560. The long cast keeps the address sum from
        // overflowing int. y + rows must not exceed height.
        ByteBuffer bytes = MemoryUtil.memByteBuffer(
                texture.getPixels().getPointer() + (long) y * width * 4L, rows * width * 4);
        // This writes to the GPU texture directly; pixels changed outside these rows are not sent
        // until their rows or uploadAll() are uploaded.
        RenderSystem.getDevice().createCommandEncoder()
                .writeToTexture(texture.getTexture(), bytes, 0, 0, 0, y, width, rows);
    }

    public void uploadAll() {
        texture().upload();
    }
}
