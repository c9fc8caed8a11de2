/*
 * Brackets each renderEntityStatic call with ShadowCasters.begin and end, so model parts rendered
 * during that call reach ShadowCasters between the two calls.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderManager.class)
abstract class RenderManagerMixin {

    /**
     * HEAD runs before any vanilla rendering and passes along the entity and partial tick.
     */
    @Inject(method = "renderEntityStatic", at = @At("HEAD"))
    private void livinghorizons$beginShadowCaster(Entity entity, float partialTicks, boolean hideDebugBox,
                                                  CallbackInfo ci) {
        ShadowCasters.begin(entity, partialTicks);
    }

    /**
     * RETURN fires at every return point of the method, so end pairs with begin on each normal
     * exit.
     */
    @Inject(method = "renderEntityStatic", at = @At("RETURN"))
    private void livinghorizons$endShadowCaster(Entity entity, float partialTicks, boolean hideDebugBox,
                                                CallbackInfo ci) {
        ShadowCasters.end();
    }
}
