package dev.norvatec.livinghorizons.mixin.v1211;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import net.minecraft.class_1297;
import net.minecraft.class_4538;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Rewrites the weight of the round entity shadow on entry, letting {@link ShadowCasters#blobShadow}
 * fade it based on the entity's block position.
 */
@Mixin(class_898.class)
abstract class EntityRenderDispatcherMixin {
    /**
     * Targets the first float parameter; with require = 0, a missing target leaves the shadow
     * unfaded instead of failing to apply.
     */
    @ModifyVariable(method = "method_23166", at = @At("HEAD"), argsOnly = true, ordinal = 0,
            require = 0)
    private static float horizons$fadeRoundShadow(float weight, class_4587 poseStack,
            class_4597 buffers, class_1297 entity, float sameWeight, float partialTick,
            class_4538 level, float size) {
        // The returned weight replaces the argument for the rest of the method.
        return ShadowCasters.blobShadow(level, entity.method_24515(), weight);
    }
}
