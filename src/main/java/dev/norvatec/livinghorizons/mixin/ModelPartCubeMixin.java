package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the three inflation amounts a cube was built with, so the shadow grade can stroke a model's
 * boxes at the same inflated size the baked quads are drawn at.
 */
@Mixin(ModelPart.Cube.class)
abstract class ModelPartCubeMixin implements ShadowCasters.Grown {
    /**
     * The cube's min and max fields hold the box without inflation, so the inflation is kept here
     * to be added back when casting.
     */
    @Unique
    private float horizons$growX;
    @Unique
    private float horizons$growY;
    @Unique
    private float horizons$growZ;

    /**
     * Stored once construction is done. A growth of zero casts exactly the cube's box.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void horizons$keepGrowth(
            int texU, int texV, float x, float y, float z, float dimX, float dimY, float dimZ,
            float growX, float growY, float growZ, boolean mirror, float texScaleU, float texScaleV, Set<Direction> visibleFaces,
            CallbackInfo ci) {
        this.horizons$growX = growX;
        this.horizons$growY = growY;
        this.horizons$growZ = growZ;
    }

    @Override
    public float horizons$growX() {
        return horizons$growX;
    }

    @Override
    public float horizons$growY() {
        return horizons$growY;
    }

    @Override
    public float horizons$growZ() {
        return horizons$growZ;
    }
}
