/*
 * Two hooks on BlockLiquid feed ModernWater. After getIcon returns, ModernWater.icon sees the
 * block, the side and the vanilla icon and may substitute another. Inside colorMultiplier, the
 * biome water-colour call is wrapped so that ModernWater.blockTint gets the biome along with the
 * colour vanilla computed.
 */
package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.norvatec.livinghorizons.client.ModernWater;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.util.IIcon;
import net.minecraft.world.biome.BiomeGenBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ModernWater} swap the liquid icons and routes the vanilla water tint in colorMultiplier through it; on
 * Angelica the tint is handled by {@link AngelicaWaterMixin} instead.
 */
@Mixin(BlockLiquid.class)
abstract class BlockLiquidMixin {

    @Inject(method = "getIcon(II)Lnet/minecraft/util/IIcon;", at = @At("RETURN"), cancellable = true)
    private void livinghorizons$modernIcon(int side, int meta, CallbackInfoReturnable<IIcon> cir) {
        // The double cast is needed because the mixin class does not extend Block; at run time
        // this is the BlockLiquid instance.
        IIcon icon = ModernWater.icon((Block) (Object) this, side, cir.getReturnValue());
        // The icons are compared by reference, so the return value is set only when ModernWater
        // returned a different object.
        if (icon != cir.getReturnValue()) {
            cir.setReturnValue(icon);
        }
    }

    @WrapOperation(
            method = "colorMultiplier",
            at =
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/world/biome/BiomeGenBase;getWaterColorMultiplier()I",
                            remap = false))
    private int livinghorizons$modernTint(BiomeGenBase biome, Operation<Integer> original) {
        // The vanilla colour is still computed first and passed in, so blockTint can return it as
        // is or derive a new colour from it.
        return ModernWater.blockTint(biome, original.call(biome));
    }
}
