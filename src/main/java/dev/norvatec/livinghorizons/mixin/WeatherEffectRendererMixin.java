/*
 * Leans rain and snow with the wind. On each prepared frame, prepare first updates RainSlant for
 * the camera's x and z. prepareInstances then records whether its pass is snow, and each vertex it
 * adds is shifted on x and z by the lean RainSlant gives at that vertex's height, using either the
 * snow offsets or the rain offsets. The snow flag is instance state, so it must be set at the
 * start of every prepareInstances call before any vertex is wrapped.
 */
package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.norvatec.livinghorizons.client.RainSlant;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WeatherEffectRenderer.class)
abstract class WeatherEffectRendererMixin {
    /**
     * Set for each prepareInstances pass and read by the vertex wrapper; between passes it keeps
     * the last pass's value.
     */
    @Unique
    private boolean horizons$snow;

    /** Derives the wind-driven slant once per prepared frame, around the camera position. */
    @Inject(method = "prepare", at = @At("HEAD"))
    private void horizons$windOnRain(Vec3 pos, WeatherRenderState weatherRenderState, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level there is nothing to derive a slant from, so RainSlant keeps its previous
        // state.
        if (level == null) return;
        // RainSlant receives the frame's partial tick together with the camera's horizontal
        // position.
        RainSlant.update(level, pos.x, pos.z, mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }

    /** Which downfall this pass draws: snow is drawn with a maximum alpha below one, rain with full alpha. */
    @Inject(
            method = "prepareInstances",
            at = @At("HEAD"),
            require = 0)
    private void horizons$whichWeather(VertexConsumer builder, List<?> columns, Vec3 pos, float maxAlpha, int radius, float intensity, CallbackInfo ci) {
        // Example: a pass with maxAlpha 1.0 counts as rain, and any lower value, such as 0.8,
        // counts as snow.
        this.horizons$snow = maxAlpha < 1.0f;
    }

    /** Shifts each weather vertex horizontally by the lean at its height. */
    @WrapOperation(
            method = "prepareInstances",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;addVertex(FFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;"),
            require = 0)
    private VertexConsumer horizons$slant(VertexConsumer consumer, float x, float y, float z, Operation<VertexConsumer> original) {
        // Only x and z change; y is passed through, so each column keeps the height vanilla gave
        // it.
        if (this.horizons$snow) return original.call(consumer, x + RainSlant.snowX(y), y, z + RainSlant.snowZ(y));
        return original.call(consumer, x + RainSlant.rainX(y), y, z + RainSlant.rainZ(y));
    }
}
