/*
 * Lets ShadowCasters rescale the alpha of vanilla round entity shadows before renderShadow uses
 * it.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Render.class)
abstract class RenderMixin {

    /**
     * ordinal 0 with argsOnly selects the first float parameter. The value returned here replaces
     * it at HEAD, before any vanilla code reads it.
     */
    @ModifyVariable(method = "renderShadow",
            at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float livinghorizons$fadeRoundShadow(float alpha, Entity entity, double x, double y, double z,
                                                 float sameAlpha, float partialTicks) {
        return ShadowCasters.blobShadow(entity, alpha);
    }
}
