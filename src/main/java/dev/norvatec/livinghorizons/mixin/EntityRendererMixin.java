/*
 * Runs after vanilla has extracted an entity's round shadow into its render state, and passes that
 * state with the entity's level to ShadowCasters, which adjusts the shadow pieces already in it;
 * any earlier and there would be nothing to fade.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fades the round entity shadow once its pieces have been extracted. */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {
    @Inject(method = "extractShadow", at = @At("TAIL"))
    private void horizons$fadeRoundShadow(Entity entity, EntityRenderState state, CallbackInfo ci) {
        ShadowCasters.fadeRoundShadow(state, entity.level());
    }
}
