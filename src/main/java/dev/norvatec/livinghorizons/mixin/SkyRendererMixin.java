/*
 * Swaps the sky colour argument on entry to renderSky and builds the night-sky mesh at the same
 * moment. It then records the night-sky draw into vanilla's own sky pass, just before that pass's
 * debug group is popped. Because the draw shares the pass, a frame after dusk shows two draws and
 * a frame at noon one.
 */
package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.client.sky.SkyPass;

import net.minecraft.client.renderer.SkyRenderer;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The sky pass: the deeper sky colour, and the night sky drawn into the same pass. */
@Mixin(SkyRenderer.class)
abstract class SkyRendererMixin {
    @ModifyVariable(method = "renderSky", at = @At("HEAD"), argsOnly = true)
    private Vector3fc horizons$skyColor(Vector3fc color) {
        // The returned vector replaces the parameter for the whole method, so every later use in
        // renderSky sees the adjusted colour.
        return LightTweaks.skyColor(color);
    }

    /** The mesh is built and uploaded before the pass records anything. */
    @Inject(method = "renderSky", at = @At("HEAD"))
    private void horizons$prepareNightSky(Vector3fc skyColor, float partialTick, CallbackInfo ci) {
        SkyPass.prepare();
    }

    /** Drawn after the sky disc, before the pass's debug group closes. */
    @Inject(method = "renderSky", at = @At(value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/commands/RenderPass;popDebugGroup()V"))
    private void horizons$drawNightSky(Vector3fc skyColor, float partialTick, CallbackInfo ci, @Local RenderPass pass) {
        SkyPass.draw(pass);
    }
}
