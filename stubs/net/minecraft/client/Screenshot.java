/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Screenshots need the GPU's pixels: requests are recorded and reported as not written. */
public final class Screenshot {
    public record Request(File gameDirectory, String name, RenderTarget target, int downscale) {
    }

    public static final List<Request> REQUESTS = new ArrayList<>();

    private Screenshot() {
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        REQUESTS.add(new Request(gameDirectory, name, target, downscale));
        callback.accept(Component.translatable("screenshot.failure", "no framebuffer to read"));
    }
}
