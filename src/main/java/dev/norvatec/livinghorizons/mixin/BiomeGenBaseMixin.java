/*
 * Rewrites the results of the biome grass and foliage colour getters: each vanilla colour goes to
 * GroundTint together with the call's x and z, and GroundTint's answer is returned in its place.
 * The y argument is not used.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.GroundTint;

import net.minecraft.world.biome.BiomeGenBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passes the biome grass and foliage colours through {@link GroundTint} so they vary with the x/z position.
 */
@Mixin(BiomeGenBase.class)
abstract class BiomeGenBaseMixin {

    @Inject(method = "getBiomeGrassColor", at = @At("RETURN"), cancellable = true)
    private void livinghorizons$grassPatches(int x, int y, int z, CallbackInfoReturnable<Integer> cir) {
        // getReturnValueI unboxes the vanilla Integer. The handler runs at every return point of
        // the target, so no exit path skips GroundTint.
        cir.setReturnValue(GroundTint.grass(cir.getReturnValueI(), x, z));
    }

    @Inject(method = "getBiomeFoliageColor", at = @At("RETURN"), cancellable = true)
    private void livinghorizons$foliagePatches(int x, int y, int z, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(GroundTint.foliage(cir.getReturnValueI(), x, z));
    }
}
