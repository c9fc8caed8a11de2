/*
 * Adjusts each cloud render call. The colour argument is rewritten before anything reads it, and
 * the shadow code is told the deck bottom and the time. Two float arguments of the inner draw call
 * are then swapped for configured values. Those draw hooks ignore what render computed, so the
 * configured height and fade win on every frame.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.client.grade.CloudShadows;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The cloud pass: tinted colour with the shading flag, the deck's height and fade, and the cloud shadows. */
@Mixin(CloudRenderer.class)
abstract class CloudRendererMixin {
    /**
     * Full descriptor of draw(int, CloudStatus, float, float, float, Vec3); argument indexes 3 and
     * 4 below are its second and third floats.
     */
    private static final String DRAW =
            "Lnet/minecraft/client/renderer/CloudRenderer;draw(ILnet/minecraft/client/CloudStatus;FFFLnet/minecraft/world/phys/Vec3;)V";

    /** The colour the clouds are drawn in; its alpha parity carries the shading flag. */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int horizons$cloudColor(int color) {
        return LightTweaks.cloudColor(color);
    }

    /** Runs every frame, so the cloud shadows know where the deck sits this frame. */
    @Inject(method = "render", at = @At("HEAD"))
    private void horizons$cloudShadows(int color, CloudStatus status, float bottom, Vec3 cameraPosition, long gameTime,
                                       float partialTick, CallbackInfo ci) {
        // Receives render's own bottom argument: the height override below only touches the draw
        // call's argument.
        CloudShadows.prepared(bottom, gameTime, partialTick);
    }

    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = DRAW), index = 3)
    private float horizons$cloudHeight(float height) {
        return LivingHorizonsConfig.cloudHeightDrawn();
    }

    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = DRAW), index = 4)
    private float horizons$cloudFade(float fade) {
        return LivingHorizonsConfig.cloudFadeDrawn();
    }
}
