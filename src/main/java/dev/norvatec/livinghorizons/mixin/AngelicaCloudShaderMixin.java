/*
 * Pseudo mixin on Embeddium's ShaderLoader whose handler replaces every value returned by the
 * static getShaderSource with the result of AngelicaClouds.patch on the shader name and source.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.AngelicaClouds;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets the cloud shading patch shader sources as they are loaded. */
@Pseudo
@Mixin(targets = "org.embeddedt.embeddium.impl.render.shader.ShaderLoader", remap = false)
abstract class AngelicaCloudShaderMixin {

    @Inject(method = "getShaderSource", at = @At("RETURN"), cancellable = true)
    private static void livinghorizons$cloudShading(String name, CallbackInfoReturnable<String> cir) {
        // The result is set unconditionally, so patch must hand back the original source for any
        // shader it leaves alone.
        cir.setReturnValue(AngelicaClouds.patch(name, cir.getReturnValue()));
    }
}
