/*
 * Changes cloud drawing in method_3259: the first stored class_243 colour goes through
 * LightTweaks.cloudTint, and just before the cloud buffer is drawn, the shader colour alpha is set
 * from the opacity setting and three Lh uniforms are filled. While Exclusions.active() is true,
 * alpha stays 1 and shading is off. The TAIL hook then restores opaque white.
 */
package dev.norvatec.livinghorizons.mixin.v1211;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4063;
import net.minecraft.class_5944;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
abstract class CloudsMixin {
    /** Tint the drawn cloud colour. */
    @ModifyVariable(method = "method_3259", at = @At("STORE"), ordinal = 0)
    private class_243 horizons$tintClouds(class_243 color) {
        return LightTweaks.cloudTint(color);
    }

    /**
     * Apply the cloud-opacity setting through the shader colour alpha and feed the cloud
     * shading, height and fade uniforms just before the cloud buffer is drawn.
     */
    @Inject(method = "method_3259",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_291;method_34427(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;"
                             + "Lnet/minecraft/class_5944;)V"))
    private void horizons$cloudOpacity(CallbackInfo ci) {
        var cfg = LivingHorizonsConfig.get();
        boolean clean = Exclusions.active();
        // Shader colour is global render state, so this alpha affects the cloud draw; for example,
        // a cloudOpacity of 0.6 becomes an alpha of 0.6f.
        RenderSystem.setShaderColor(1f, 1f, 1f, clean ? 1f : (float) cfg.cloudOpacity);

        // Shading only applies when the cloud render mode is the fancy one.
        boolean shade = cfg.cloudShading && !clean
                && class_310.method_1551().field_1690.method_1632() == class_4063.field_18164;
        class_5944 shader = RenderSystem.getShader();
        // With no shader bound, the uniforms are skipped but the alpha above still applies.
        if (shader != null) {
            // The boolean is sent as a float flag: 1f means shade, 0f means no shading.
            shader.method_35785("LhCloudShading").method_1251(shade ? 1f : 0f);
            shader.method_35785("LhCloudHeight").method_1251(LivingHorizonsConfig.cloudHeightDrawn());
            shader.method_35785("LhCloudFade").method_1251(LivingHorizonsConfig.cloudFadeDrawn());
        }
    }

    /**
     * Resetting at the end keeps the cloud alpha from carrying into later draws that read the same
     * shader colour.
     */
    @Inject(method = "method_3259", at = @At("TAIL"))
    private void horizons$resetCloudOpacity(CallbackInfo ci) {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

}
