/*
 * Turns water-drop particle spawns on client worlds into rain ripples without stopping the
 * particle itself.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.ripple.Ripples;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(World.class)
abstract class WorldMixin {

    @Inject(method = "spawnParticle(Lnet/minecraft/util/EnumParticleTypes;DDDDDD[I)V", at = @At("HEAD"))
    private void livinghorizons$rainRipple(EnumParticleTypes type, double x, double y, double z,
                                           double xd, double yd, double zd, int[] parameters, CallbackInfo ci) {
        // Other particle types and non-client worlds are ignored. The Object cast is needed
        // because the mixin class is not a World at compile time.
        if (type == EnumParticleTypes.WATER_DROP && (Object) this instanceof WorldClient) {
            // The ripple is placed 0.2 below the particle. For example, a drop at y 64.0 gives
            // 63.8.
            Ripples.rainDrop((WorldClient) (Object) this, x, y - 0.2D, z);
        }
    }
}
