/*
 * Sets ModernWater's liquid-drawing flag to true at the head of renderBlockLiquid and back to
 * false at each of its returns.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.ModernWater;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tells {@link ModernWater} when a liquid block is being drawn. */
@Mixin(RenderBlocks.class)
abstract class RenderBlocksMixin {

    @Inject(method = "renderBlockLiquid", at = @At("HEAD"))
    private void livinghorizons$liquidBegin(Block block, int x, int y, int z, CallbackInfoReturnable<Boolean> cir) {
        ModernWater.drawingLiquid(true);
    }

    /**
     * An exception thrown inside renderBlockLiquid skips this hook, so the flag stays true until a
     * later liquid render returns.
     */
    @Inject(method = "renderBlockLiquid", at = @At("RETURN"))
    private void livinghorizons$liquidEnd(Block block, int x, int y, int z, CallbackInfoReturnable<Boolean> cir) {
        ModernWater.drawingLiquid(false);
    }
}
