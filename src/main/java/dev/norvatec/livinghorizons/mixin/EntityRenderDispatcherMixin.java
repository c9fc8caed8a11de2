package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The wiring for the shadow grade: every model state comes through {@code extractEntity}, so the
 * dispatcher can remember which entity each extracted state belongs to. {@code require = 0} keeps
 * loading alive if the method cannot be found.
 */
@Mixin(EntityRenderDispatcher.class)
abstract class EntityRenderDispatcherMixin {
    @Inject(method = "extractEntity", at = @At("RETURN"), require = 0)
    private void horizons$noteState(Entity entity, float partialTickTime, CallbackInfoReturnable<EntityRenderState> cir) {
        // At RETURN the value is the state handed back to the caller, so the entity is paired with
        // the state that gets rendered.
        ShadowCasters.extracted(cir.getReturnValue(), entity);
    }
}
