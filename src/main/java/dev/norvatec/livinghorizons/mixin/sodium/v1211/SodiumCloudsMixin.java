/*
 * Hooks Sodium's cloud render method in three places. The first shader-colour call gets the tinted
 * RGB and a scaled alpha. A 4.0 float literal is raised to the drawn cloud height when that height
 * is larger. The buffer draw is redirected so it sets three custom uniforms first, and it draws
 * twice when fading applies. Every injection has require = 0, so a target that is not found leaves
 * Sodium's own behaviour in place.
 */
package dev.norvatec.livinghorizons.mixin.sodium.v1211;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer;
import net.minecraft.class_243;
import net.minecraft.class_291;
import net.minecraft.class_310;
import net.minecraft.class_4063;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Sodium clouds: tints the cloud colour, applies this mod's configured cloud
 * opacity unless exclusions are active, raises the cloud top, and feeds the
 * cloud shader its extra uniforms.
 */
@Mixin(value = CloudRenderer.class, remap = false)
abstract class SodiumCloudsMixin {

    @ModifyArgs(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderColor(FFFF)V", ordinal = 0), require = 0)
    private void horizons$tintClouds(Args args) {
        class_243 color = LightTweaks.cloudTint(new class_243(
                args.<Float>get(0), args.<Float>get(1), args.<Float>get(2)));
        args.set(0, (float) color.field_1352);
        args.set(1, (float) color.field_1351);
        args.set(2, (float) color.field_1350);
        // While exclusions are active the incoming alpha is kept. Otherwise it is scaled, so alpha
        // 0.8 with cloudOpacity 0.5 becomes 0.4.
        args.set(3, args.<Float>get(3) * (Exclusions.active() ? 1.0F
                : (float) LivingHorizonsConfig.get().cloudOpacity));
    }

    /**
     * This hook has no ordinal, so every 4.0F literal in render passes through it, not just one.
     */
    @ModifyConstant(method = "render", constant = @Constant(floatValue = 4.0F), require = 0)
    private float horizons$cloudTop(float height) {
        // The original value acts as a floor: a drawn height of 2.5 still yields 4.0, while 6.0
        // replaces it.
        return Math.max(LivingHorizonsConfig.cloudHeightDrawn(), height);
    }

    @Redirect(method = "render", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_291;method_34427(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_5944;)V"))
    private void horizons$draw(class_291 buffer, Matrix4f modelView, Matrix4f projection, class_5944 shader) {
        // The fade is read once, so the uniform and the two-pass decision use the same value.
        float fade = LivingHorizonsConfig.cloudFadeDrawn();
        // Pass shading, cloud height and fade to the cloud shader.
        if (shader != null) {
            shader.method_35785("LhCloudShading")
                    .method_1251(LivingHorizonsConfig.get().cloudShading && !Exclusions.active() ? 1.0F : 0.0F);
            shader.method_35785("LhCloudHeight").method_1251(LivingHorizonsConfig.cloudHeightDrawn());
            shader.method_35785("LhCloudFade").method_1251(fade);
        }

        // When fading, draw a depth-only pass first, then draw the colour pass
        // with a less-or-equal depth test so only the nearest cloud faces show.
        if (fade > 0.0F && class_310.method_1551().field_1690.method_1632() == class_4063.field_18164) {
            // With colour writes off, this first draw fills only the depth buffer with the nearest
            // cloud faces.
            RenderSystem.colorMask(false, false, false, false);
            buffer.method_34427(modelView, projection, shader);
            RenderSystem.colorMask(true, true, true, true);
            // 515 is GL_LEQUAL, so in the colour pass only fragments at the stored nearest depth
            // pass, and faces behind them are not blended in.
            RenderSystem.depthFunc(515);
        }
        // The colour draw always runs. Without the depth prepass, it is the only draw.
        buffer.method_34427(modelView, projection, shader);
    }
}
