/*
 * Wires the mod into each level frame in a fixed order. At the start of renderLevel the view-bob
 * matrix is stored and the caster list reset. The fog returned by setupFog is then adjusted in
 * place, and renderEntities is bracketed so ShadowCasters knows when the entity pass runs. Last,
 * the post-effect stage runs the world light before asking the colour grade to join the effect
 * list.
 */
package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.norvatec.livinghorizons.client.FogTweaks;
import dev.norvatec.livinghorizons.client.grade.ColorGrade;
import dev.norvatec.livinghorizons.client.grade.ShadowCasters;
import dev.norvatec.livinghorizons.client.grade.WorldLight;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The level frame: the view bob and a fresh caster list at its start, the fog where it is set up,
 * the entity pass bracketed for the shadow casters, and the mod's post effects.
 */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void horizons$newFrame(GraphicsResourceAllocator allocator, DeltaTracker deltaTracker, Camera camera,
                                   Matrix4fc viewBob, Matrix4fc projection, CallbackInfo ci) {
        // Stored at HEAD so WorldLight.apply, called later in the same frame from
        // renderPostEffects, sees this frame's matrix.
        WorldLight.BOB.set(viewBob);
        // Clearing here keeps one frame's casters out of the next, since models are gathered
        // later, between the two renderEntities hooks.
        ShadowCasters.newFrame();
    }

    @ModifyExpressionValue(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/fog/FogRenderer;setupFog(Lnet/minecraft/client/Camera;IF)Lnet/minecraft/client/renderer/fog/FogData;"))
    private FogData horizons$fog(FogData fog, @Local(argsOnly = true) Camera camera,
                                 @Local(argsOnly = true) DeltaTracker deltaTracker) {
        // FogTweaks edits the FogData in place, so the same instance goes back to renderLevel; the
        // partial tick comes from the delta tracker because renderLevel has no partialTick
        // parameter.
        FogTweaks.apply(fog, camera, Minecraft.getInstance().level, deltaTracker.getGameTimeDeltaPartialTick(false));
        return fog;
    }

    /** Only models submitted while the level's entity pass runs become shadow casters. */
    @Inject(method = "renderEntities", at = @At("HEAD"))
    private void horizons$entityPassStart(CallbackInfo ci) {
        ShadowCasters.levelPass(true);
    }

    @Inject(method = "renderEntities", at = @At("TAIL"))
    private void horizons$entityPassEnd(CallbackInfo ci) {
        ShadowCasters.levelPass(false);
    }

    /** The world light runs first, so the colour grade works on the lit image. */
    @Inject(method = "renderPostEffects", at = @At("HEAD"))
    private void horizons$worldLight(RenderTarget mainTarget, GraphicsResourceAllocator allocator, float partialTick,
                                     CallbackInfo ci) {
        WorldLight.apply(Minecraft.getInstance(), mainTarget, allocator, partialTick);
    }

    @Inject(method = "renderPostEffects", at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;"))
    private void horizons$colorGrade(RenderTarget mainTarget, GraphicsResourceAllocator allocator, float partialTick,
                                     CallbackInfo ci, @Local List<Identifier> effects) {
        // Runs just as the effect list is about to be iterated, so an identifier added to effects
        // here is still processed this frame.
        ColorGrade.request(Minecraft.getInstance(), effects, partialTick);
    }
}
