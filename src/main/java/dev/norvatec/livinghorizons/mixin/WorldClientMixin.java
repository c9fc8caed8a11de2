/*
 * Drives the mod's per-tick client logic from the client world's tick.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldClient.class)
abstract class WorldClientMixin {

    /**
     * TAIL runs after the vanilla tick body, so world state has already advanced. The argument is
     * the result of a static Minecraft call.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void livinghorizons$tick(CallbackInfo ci) {
        LivingHorizonsClient.tick(Minecraft.func_71410_x());
    }
}
