/*
 * Exposes the static MODELVIEW and PROJECTION float buffers of ActiveRenderInfo through static
 * accessor methods.
 */
package dev.norvatec.livinghorizons.mixin;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.ActiveRenderInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ActiveRenderInfo.class)
public interface ActiveRenderInfoAccessor {

    /**
     * Mixin replaces this body with a field read, so the AssertionError is only reached if the
     * accessor was never applied.
     */
    @Accessor("MODELVIEW")
    static FloatBuffer livinghorizons$modelView() {
        throw new AssertionError();
    }

    @Accessor("PROJECTION")
    static FloatBuffer livinghorizons$projection() {
        throw new AssertionError();
    }
}
