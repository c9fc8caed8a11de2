/*
 * Reports each model part rendered while ShadowCasters is recording, along with its scale.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.model.ModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelRenderer.class)
abstract class ModelRendererMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void livinghorizons$noteShadow(float scale, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a ModelRenderer at
        // compile time.
        if (ShadowCasters.recording()) ShadowCasters.part((ModelRenderer) (Object) this, scale);
    }
}
