/*
 * Hooks the vanilla grass and foliage colour lookups after they return and passes each result,
 * with the block's x and z, through GroundTint. Because y never reaches GroundTint, every height
 * in one column gets the same patch, and the level argument is not used.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.GroundTint;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Ground variation: the biome's grass and foliage colours broken into sunlit and shaded patches by {@link GroundTint}. */
@Mixin(BiomeColors.class)
abstract class BiomeColorsMixin {
    /** At RETURN, so GroundTint reshapes the biome-blended colour instead of replacing it. */
    @Inject(method = "getAverageGrassColor", at = @At("RETURN"), cancellable = true)
    private static void horizons$grassPatches(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // getReturnValueI reads the blended colour as a primitive int, and the tinted value then
        // replaces it for the caller.
        cir.setReturnValue(GroundTint.grass(cir.getReturnValueI(), pos.getX(), pos.getZ()));
    }

    @Inject(method = "getAverageFoliageColor", at = @At("RETURN"), cancellable = true)
    private static void horizons$foliagePatches(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(GroundTint.foliage(cir.getReturnValueI(), pos.getX(), pos.getZ()));
    }
}
