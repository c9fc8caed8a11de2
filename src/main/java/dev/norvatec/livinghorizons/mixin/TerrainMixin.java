/*
 * Calls TerrainShader.begin with the pass number when renderAllRenderLists starts and
 * TerrainShader.end at each of its returns. The plugin lists this mixin as vanilla-renderer only,
 * so neither hook is applied when Angelica is present.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.sway.TerrainShader;

import net.minecraft.client.renderer.RenderGlobal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns the terrain shader on before and off after each terrain render-list pass.
 */
@Mixin(RenderGlobal.class)
abstract class TerrainMixin {

    @Inject(method = "renderAllRenderLists", at = @At("HEAD"))
    private void livinghorizons$terrainShaderOn(int pass, double partialTicks, CallbackInfo ci) {
        TerrainShader.begin(pass);
    }

    @Inject(method = "renderAllRenderLists", at = @At("RETURN"))
    private void livinghorizons$terrainShaderOff(int pass, double partialTicks, CallbackInfo ci) {
        // end receives no pass argument, so the same call closes either pass.
        TerrainShader.end();
    }
}
