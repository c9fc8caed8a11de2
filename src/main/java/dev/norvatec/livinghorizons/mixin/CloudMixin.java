package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.norvatec.livinghorizons.client.CloudShading;
import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.client.grade.CloudShadows;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.Vec3;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks vanilla's cloud rendering: reports the cloud tick counter to {@link CloudShadows}, lets {@link CloudShading}
 * shade the fancy cloud batches, and tints the cloud colour through {@link LightTweaks}.
 */
@Mixin(RenderGlobal.class)
abstract class CloudMixin {

    /**
     * Shadowed by name, so it must match the field in RenderGlobal.
     */
    @Shadow
    private int field_72773_u;

    // hand the cloud tick counter over before the fancy clouds are drawn
    @Inject(method = "renderCloudsFancy", at = @At("HEAD"))
    private void livinghorizons$cloudTicks(float partialTicks, CallbackInfo ci) {
        // Called at HEAD, before any fancy cloud batch is drawn.
        CloudShadows.drawn(field_72773_u);
    }

    /**
     * When {@link CloudShading} shades the batch, draw it with a much lower alpha threshold and restore vanilla's 0.1
     * afterwards.
     */
    @WrapOperation(
            method = "renderCloudsFancy",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/Tessellator;draw()I"))
    private int livinghorizons$shadeClouds(Tessellator tessellator, Operation<Integer> draw) {
        // Unshaded batches draw as usual and leave the alpha threshold untouched.
        if (!CloudShading.shade(tessellator)) {
            return draw.call(tessellator);
        }
        // With GL_GREATER 0.003, fragments with alpha between 0.003 and 0.1 are kept instead of
        // discarded. The restore afterwards sets 0.1, not whatever threshold was active before.
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.003f);
        int drawn = draw.call(tessellator);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
        return drawn;
    }

    /** Passes the cloud colour through {@link LightTweaks#cloudTint}. */
    @WrapOperation(
            method = {"renderClouds", "renderCloudsFancy"},
            at =
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/multiplayer/WorldClient;getCloudColour(F)Lnet/minecraft/util/Vec3;"))
    private Vec3 livinghorizons$cloudColor(WorldClient world, float partialTicks, Operation<Vec3> getCloudColour) {
        // Covers both renderClouds and renderCloudsFancy; the original colour is fetched first and
        // only then tinted.
        return LightTweaks.cloudTint(getCloudColour.call(world, partialTicks));
    }
}
