/*
 * Pseudo mixin on Angelica's CloudRenderer that rewrites two arguments of every CloudLayer
 * constructor call inside describeLayers before the call runs. Argument 4, the third float, goes
 * through AngelicaClouds.cellHeight, and argument 11, the last float, goes through
 * AngelicaClouds.alpha.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.AngelicaClouds;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Adjusts the cell height and alpha passed to Angelica's cloud layer descriptors when the layers are described.
 */
@Pseudo
@Mixin(targets = "com.gtnewhorizons.angelica.render.CloudRenderer", remap = false)
abstract class AngelicaCloudLayerMixin {

    /**
     * Both handlers share this target descriptor. The indices count every parameter, including the
     * String, the ResourceLocation and both doubles, so any change to this signature moves both
     * indices.
     */
    private static final String LAYER =
            "Lcom/gtnewhorizons/angelica/api/clouds/CloudLayer;<init>(Ljava/lang/String;Lnet/minecraft/util/ResourceLocation;FFFFDDFFFF)V";

    @ModifyArg(
            method = "describeLayers",
            at = @At(value = "INVOKE", target = LAYER),
            index = 4)
    private float livinghorizons$cellHeight(float height) {
        return AngelicaClouds.cellHeight(height);
    }

    @ModifyArg(
            method = "describeLayers",
            at = @At(value = "INVOKE", target = LAYER),
            index = 11)
    private float livinghorizons$alpha(float alpha) {
        return AngelicaClouds.alpha(alpha);
    }
}
