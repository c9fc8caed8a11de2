/*
 * Adjusts vanilla biome colors. Grass and foliage results are post-processed by GroundTint after
 * vanilla computes them. Water color is replaced outright whenever ModernWater reports active.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.GroundTint;
import dev.norvatec.livinghorizons.client.water.ModernWater;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.biome.BiomeColorHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BiomeColorHelper.class)
abstract class BiomeColorHelperMixin {

    /**
     * At RETURN the vanilla color already exists. getReturnValueI reads it as an int, and
     * setReturnValue swaps in the tinted color, which requires cancellable.
     */
    @Inject(method = "getGrassColorAtPos", at = @At("RETURN"), cancellable = true)
    private static void livinghorizons$grassPatches(IBlockAccess level, BlockPos pos,
                                                    CallbackInfoReturnable<Integer> cir) {
        // GroundTint gets the vanilla color plus two values read from pos. The level argument is
        // unused.
        cir.setReturnValue(GroundTint.grass(cir.getReturnValueI(), pos.func_177958_n(), pos.func_177952_p()));
    }

    @Inject(method = "getFoliageColorAtPos", at = @At("RETURN"), cancellable = true)
    private static void livinghorizons$foliagePatches(IBlockAccess level, BlockPos pos,
                                                      CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(GroundTint.foliage(cir.getReturnValueI(), pos.func_177958_n(), pos.func_177952_p()));
    }

    /**
     * Injected at HEAD, so setting a return value skips the vanilla water lookup entirely. When
     * ModernWater is inactive nothing is set and vanilla runs unchanged.
     */
    @Inject(method = "getWaterColorAtPos", at = @At("HEAD"), cancellable = true)
    private static void livinghorizons$modernWater(IBlockAccess level, BlockPos pos,
                                                   CallbackInfoReturnable<Integer> cir) {
        if (ModernWater.active()) {
            cir.setReturnValue(ModernWater.waterColorAtPos(level, pos));
        }
    }
}
