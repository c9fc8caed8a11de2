/*
 * Hooks the client level so the mod runs its own tick after each level tick, and sees every rain
 * particle as it is spawned so that Ripples can turn it into a ripple.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.client.ripple.Ripples;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
abstract class ClientLevelMixin {
    /**
     * TAIL places the mod's tick after vanilla's level tick has finished.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void horizons$tick(BooleanSupplier haveTime, CallbackInfo ci) {
        LivingHorizonsClient.tick(Minecraft.getInstance());
    }

    @Inject(method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V", at = @At("HEAD"))
    private void horizons$rainRipple(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd, CallbackInfo ci) {
        // An identity check is enough because RAIN is a single simple particle type. The HEAD
        // injection does not cancel, so the rain particle is still added as usual.
        if (particle == ParticleTypes.RAIN) {
            Ripples.rainDrop((ClientLevel) (Object) this, x, y, z);
        }
    }
}
