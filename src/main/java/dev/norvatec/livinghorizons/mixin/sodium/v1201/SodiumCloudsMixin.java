/*
 * Adjusts Sodium's cloud rendering in three separate steps: the first shader-color call in render
 * is redirected so its color goes through LightTweaks.cloudTint and its alpha is scaled by the
 * configured cloud opacity; a 4.5f constant in render is raised to follow the drawn cloud height;
 * and three float uniforms are written on the shadowed shader just before the cloud buffer draw.
 * Each injection declares require = 0, so one whose target is absent is skipped while the others
 * still apply.
 */
package dev.norvatec.livinghorizons.mixin.sodium.v1201;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import me.jellysquid.mods.sodium.client.render.immediate.CloudRenderer;

import net.minecraft.class_243;
import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the cloud tint, cloud opacity, cloud height and the mod's cloud shader uniforms to Sodium's cloud renderer.
 * <p>Every target is {@code require = 0}.
 */
@Mixin(value = CloudRenderer.class, remap = false)
abstract class SodiumCloudsMixin {

    /**
     * Sodium's own cloud shader, read only by the uniform step, which checks it for null first.
     */
    @Shadow
    private class_5944 shader;

    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderColor(FFFF)V", ordinal = 0),
            require = 0)
    private void horizons$tintClouds(float red, float green, float blue, float alpha) {
        // Only the three color channels are tinted; the original alpha is kept and multiplied by
        // opacity, so alpha 0.8 with opacity 0.5 gives 0.4.
        class_243 color = LightTweaks.cloudTint(new class_243(red, green, blue));
        RenderSystem.setShaderColor((float) color.field_1352, (float) color.field_1351, (float) color.field_1350,
                alpha * (float) LivingHorizonsConfig.get().cloudOpacity);
    }

    /**
     * Raises the cloud ceiling constant so it stays above the drawn cloud height.
     */
    @ModifyConstant(method = "render", constant = @Constant(floatValue = 4.5f), require = 0)
    private float horizons$cloudTop(float over) {
        // The maximum keeps the constant from dropping below its original value: a drawn height of
        // 6.0 gives 6.5, while 2.0 gives 2.5, so 4.5 stays.
        return Math.max(LivingHorizonsConfig.cloudHeightDrawn() + 0.5f, over);
    }

    /**
     * Sets the mod's cloud uniforms right before the cloud buffer is drawn.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_291;method_34427(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_5944;)V", remap = true), require = 0)
    private void horizons$shading(CallbackInfo ci) {
        if (shader != null) {
            // The boolean setting is sent as 1.0 or 0.0, since the uniform takes a float.
            shader.method_35785("LhCloudShading").method_1251(LivingHorizonsConfig.get().cloudShading ? 1.0f : 0.0f);
            shader.method_35785("LhCloudHeight").method_1251(LivingHorizonsConfig.cloudHeightDrawn());
            shader.method_35785("LhCloudFade").method_1251(LivingHorizonsConfig.cloudFadeDrawn());
        }
    }
}
