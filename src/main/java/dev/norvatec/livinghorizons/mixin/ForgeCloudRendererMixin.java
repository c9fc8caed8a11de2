/*
 * Suppresses Forge's cloud renderer while the mod is enabled in config and no exclusion is active,
 * and leaves it alone otherwise.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo lets this target a class that may be absent. remap=false keeps the string names as
 * written.
 */
@Pseudo
@Mixin(targets = "net.minecraftforge.client.CloudRenderer", remap = false)
abstract class ForgeCloudRendererMixin {

    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true)
    private void livinghorizons$vanillaClouds(int cloudTicks, float partialTicks,
                                              CallbackInfoReturnable<Boolean> cir) {
        if (LivingHorizonsConfig.get().enabled && !Exclusions.active()) {
            // Setting a value at HEAD cancels render, so its body is skipped and the caller
            // receives false.
            cir.setReturnValue(false);
        }
    }
}
