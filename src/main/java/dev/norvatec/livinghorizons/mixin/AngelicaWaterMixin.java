package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.norvatec.livinghorizons.client.ModernWater;

import net.minecraft.world.biome.BiomeGenBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Angelica's celeritas path reads water tints through SmoothBiomeColorCache.resolveColor rather than
 * BlockLiquid.colorMultiplier, so the {@code BiomeGenBase.getWaterColorMultiplier()} call there is routed through
 * ModernWater as well.
 */
@Pseudo
@Mixin(targets = "com.gtnewhorizons.angelica.rendering.celeritas.SmoothBiomeColorCache", remap = false)
abstract class AngelicaWaterMixin {

    /**
     * The original call still runs, so blockTint gets the biome's unmodified water colour. The
     * class sets remap = false, so the target name is used as written.
     */
    @WrapOperation(
            method = "resolveColor",
            at =
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/world/biome/BiomeGenBase;getWaterColorMultiplier()I"))
    private int livinghorizons$modernTint(BiomeGenBase biome, Operation<Integer> original) {
        return ModernWater.blockTint(biome, original.call(biome));
    }
}
