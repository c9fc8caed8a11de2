/*
 * Adds ripples whenever an entity runs its water splash effect, on client-side levels only.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.ripple.Ripples;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
abstract class EntityMixin {
    @Inject(method = "doWaterSplashEffect", at = @At("HEAD"))
    private void horizons$splashRipples(CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        // The method belongs to every Entity on both sides, so this check keeps Ripples off
        // non-client levels.
        if (entity.level().isClientSide()) Ripples.splash(entity);
    }
}
