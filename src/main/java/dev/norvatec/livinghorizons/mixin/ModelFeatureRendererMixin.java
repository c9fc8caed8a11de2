/*
 * Before each model is rendered, offers its render state, the model and the current pose stack to
 * ShadowCasters. The state is typed as Object, so one hook serves every state type, and
 * ShadowCasters decides whether the model becomes a caster.
 */
package dev.norvatec.livinghorizons.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Every submitted model is offered to the shadow casters with the pose it is drawn at. */
@Mixin(ModelFeatureRenderer.class)
abstract class ModelFeatureRendererMixin {
    @Inject(method = "renderModel", at = @At("HEAD"))
    private void horizons$castShadow(Object state, Model<?> model, PoseStack poseStack, CallbackInfo ci) {
        ShadowCasters.model(state, model, poseStack);
    }
}
