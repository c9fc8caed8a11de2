/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/**
 * Writes {@code <gameDirectory>/screenshots/<name>} as a PNG of the target's size (divided by the downscale).
 * Nothing is drawn for real, so the picture is black.
 */
public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(target.width / downscale, target.height / downscale, BufferedImage.TYPE_INT_RGB);
            // Writing and the callback finish before grab returns, whereas the real game saves the
            // file on a background I/O thread.
            if (!ImageIO.write(image, "png", file)) throw new IOException("no PNG writer");
            callback.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            callback.accept(Component.translatable("screenshot.failure", String.valueOf(e.getMessage())));
        }
    }
}
