/*
 * Hooks class_761's render methods to feed per-frame state to the mod's client systems and to
 * change what the game draws. At the head of method_22710 it records the pose and projection
 * matrices and starts a fresh shadow-caster frame. Each method_22977 call is bracketed by begin
 * and end, and the terrain shader is bracketed around method_3251. The sky and cloud colours are
 * rewritten as they are stored, and the night sky is drawn inside the sky pass using a view matrix
 * kept from that pass's head. Weather vertices are pushed sideways by wind offsets, and cloud
 * geometry is shaded and flagged for rebuild when its look changes.
 */
package dev.norvatec.livinghorizons.mixin.v1165;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.client.CloudShading;
import dev.norvatec.livinghorizons.client.LightTweaks;
import dev.norvatec.livinghorizons.client.RainSlant;
import dev.norvatec.livinghorizons.client.grade.ShadowCasters;
import dev.norvatec.livinghorizons.client.grade.ShadowVolume;
import dev.norvatec.livinghorizons.client.sky.NightSky;
import dev.norvatec.livinghorizons.client.sway.TerrainShader;
import dev.norvatec.livinghorizons.compat.FrameMatrices;

import net.minecraft.class_1159;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4493;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The overworld pass on the level renderer: frame matrices and shadow casters, the terrain
 * shader, the sky colour and the night sky, rain and snow on the wind, and the cloud tint
 * and shading.
 */
@Mixin(class_761.class)
abstract class LevelRendererMixin {

    /**
     * Shadowed from class_761 and written only in horizons$cloudSettings, which sets it to true
     * when the cloud look changes.
     */
    @Shadow
    private boolean field_4107;

    // The sky pass's view matrix, kept each frame for the night sky's vertices.
    private class_1159 horizons$skyView = new class_1159();
    /**
     * The last CloudShading.look() value, compared on every cloud pass.
     */
    private String horizons$cloudLook = "";

    // ---------------------------------------------------------------- frame & casters

    @Inject(method = "method_22710", at = @At("HEAD"))
    private void horizons$captureProjection(class_4587 poseStack, float partialTick, long nanoTime,
                                            boolean renderBlockOutline, class_4184 camera,
                                            class_757 gameRenderer, class_765 lightTexture,
                                            class_1159 projection, CallbackInfo ci) {
        // Taken at HEAD, so anything reading FrameMatrices during this frame sees this frame's
        // matrices.
        FrameMatrices.capture(poseStack.method_23760().method_23761(), projection);
        // Resets caster tracking before any method_22977 call this frame reaches begin.
        ShadowCasters.newFrame();
    }

    @Inject(method = "method_22977", at = @At("HEAD"))
    private void horizons$beginShadowCaster(class_1297 entity, double cameraX, double cameraY, double cameraZ,
                                            float partialTick, class_4587 poseStack,
                                            class_4597 bufferSource, CallbackInfo ci) {
        // Pairs with end at RETURN, so ShadowCasters ties whatever is drawn between the two to
        // this entity.
        ShadowCasters.begin(entity);
    }

    @Inject(method = "method_22977", at = @At("RETURN"))
    private void horizons$endShadowCaster(class_1297 entity, double cameraX, double cameraY, double cameraZ,
                                          float partialTick, class_4587 poseStack,
                                          class_4597 bufferSource, CallbackInfo ci) {
        ShadowCasters.end();
    }

    /**
     * With require = 0, if no method_3295(IIIZ)V matches, only this hook is skipped. The section
     * coordinates reach ShadowVolume before the game handles them.
     */
    @Inject(method = "method_3295(IIIZ)V", at = @At("HEAD"), require = 0)
    private void horizons$shadowSectionChanged(int sectionX, int sectionY, int sectionZ, boolean mainThread,
                                               CallbackInfo ci) {
        ShadowVolume.sectionChanged(sectionX, sectionY, sectionZ);
    }

    // ------------------------------------------------------------------- terrain shader

    @Inject(method = "method_3251", at = @At("HEAD"))
    private void horizons$terrainShaderOn(class_1921 renderType, class_4587 poseStack,
                                          double camX, double camY, double camZ, CallbackInfo ci) {
        // Receives the current model-view matrix and camera position before the render type's
        // chunks are drawn.
        TerrainShader.begin(poseStack.method_23760().method_23761(), camX, camY, camZ);
    }

    @Inject(method = "method_3251", at = @At("RETURN"))
    private void horizons$terrainShaderOff(class_1921 renderType, class_4587 poseStack,
                                           double camX, double camY, double camZ, CallbackInfo ci) {
        // Placed at RETURN, so the shader stays active only for this one call of method_3251.
        TerrainShader.end();
    }

    // ----------------------------------------------------------------------- the sky

    @ModifyVariable(method = "method_3257", at = @At("STORE"), ordinal = 0)
    private class_243 horizons$deepenSky(class_243 color) {
        // With STORE and ordinal 0, the first class_243 local is rewritten as it is assigned, so
        // the rest of method_3257 uses the adjusted colour.
        return LightTweaks.skyColor(color);
    }

    @Inject(method = "method_3257", at = @At("HEAD"))
    private void horizons$keepSkyView(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        // Replaced every frame at HEAD, so horizons$nightSky later in the same method uses this
        // pass's matrix.
        horizons$skyView = poseStack.method_23760().method_23761().method_22673();
    }

    /** Draws the night sky into the sky pass, where blending is switched off. */
    @Inject(method = "method_3257", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;disableBlend()V"), require = 0)
    private void horizons$nightSky(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        // When the night sky is hidden, nothing is drawn and no GL state is touched.
        if (!NightSky.visible(partialTick)) {
            return;
        }
        // Bound once, so the loop closure never reads the field.
        var view = horizons$skyView;
        var buffer = class_289.method_1348().method_1349();
        // Mode 7 is GL_QUADS, so the vertices written below form four-vertex quads in format
        // field_1576.
        buffer.method_1328(7, class_290.field_1576);
        // Each callback writes one vertex: its position transformed by the kept view matrix, then
        // its colour, then method_1344 to close the vertex.
        NightSky.build((x, y, z, r, g, b, a) -> buffer.method_22918(view, x, y, z).method_22915(r, g, b, a)
                .method_1344(), partialTick);
        // The batch is finished before the draw state is set, and is drawn by
        // class_286.method_1309 below.
        buffer.method_1326();

        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.blendFuncSeparate(
                class_4493.class_4535.field_22541, class_4493.class_4534.field_22518,
                class_4493.class_4535.field_22534, class_4493.class_4534.field_22527);
        // Culling is off, so quads show whichever way they are wound. It is switched back on after
        // the draw.
        RenderSystem.disableCull();
        // Smooth shading while drawing, flat again afterwards.
        RenderSystem.shadeModel(7425);
        class_286.method_1309(buffer);
        RenderSystem.shadeModel(7424);
        RenderSystem.enableCull();
    }

    // ------------------------------------------------------------------------- weather

    /** Updates the rain wind once a frame with the render partial tick. */
    @Inject(method = "method_22714", at = @At("HEAD"))
    private void horizons$windOnRain(class_765 lightTexture, float partialTick,
                                     double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        // Skipped while field_1687 is null, so RainSlant only ever receives a loaded level.
        var level = class_310.method_1551().field_1687;
        if (level != null) {
            RainSlant.update(level, cameraX, cameraZ, partialTick);
        }
    }

    /**
     * Routes every rain vertex through the wind offset. The slice runs from the rain
     * texture to the snow texture. {@code require = 0} lets a moved target soft-fail only
     * this one tweak.
     */
    @Redirect(method = "method_22714", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_287;method_22912(DDD)Lnet/minecraft/class_4588;"),
            slice = @Slice(
                    from = @At(value = "FIELD", target = "Lnet/minecraft/class_761;field_20797:Lnet/minecraft/class_2960;"),
                    to = @At(value = "FIELD", target = "Lnet/minecraft/class_761;field_20798:Lnet/minecraft/class_2960;")
            ),
            require = 0)
    private class_4588 horizons$slantRain(class_287 buffer, double x, double y, double z) {
        // Only x and z move. The offset depends on each vertex's own y, so a streak's top and
        // bottom vertices can shift by different amounts and the streak leans. For example, if
        // rainX gave 0 at the bottom and 0.5 at the top, the top would sit half a block over.
        return buffer.method_22912(x + RainSlant.rainX((float) y), y, z + RainSlant.rainZ((float) y));
    }

    /**
     * With no end point, the slice runs from the snow texture field to the end of the method, so
     * only vertex calls after it use the snow offsets.
     */
    @Redirect(method = "method_22714", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_287;method_22912(DDD)Lnet/minecraft/class_4588;"),
            slice = @Slice(
                    from = @At(value = "FIELD", target = "Lnet/minecraft/class_761;field_20798:Lnet/minecraft/class_2960;")
            ),
            require = 0)
    private class_4588 horizons$slantSnow(class_287 buffer, double x, double y, double z) {
        // Same shape as the rain redirect, but it uses the snow functions so the two weathers can
        // lean differently.
        return buffer.method_22912(x + RainSlant.snowX((float) y), y, z + RainSlant.snowZ((float) y));
    }

    // ---------------------------------------------------------------------- the clouds

    @Inject(method = "method_3259", at = @At("HEAD"))
    private void horizons$cloudSettings(class_4587 poseStack, float partialTick,
                                        double camX, double camY, double camZ, CallbackInfo ci) {
        var look = CloudShading.look();
        // Compared with equals, so only a change in content, not a new string with the same text,
        // sets field_4107.
        if (!look.equals(horizons$cloudLook)) {
            horizons$cloudLook = look;
            field_4107 = true;
        }
    }

    @ModifyVariable(method = "method_3259", at = @At("STORE"), ordinal = 0)
    private class_243 horizons$tintClouds(class_243 color) {
        // Same STORE pattern as the sky colour: the first class_243 local in method_3259 is tinted
        // as it is stored.
        return LightTweaks.cloudTint(color);
    }

    /** Shades the built clouds before the buffer is finished. */
    @Redirect(method = "method_3259", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_287;method_1326()V"))
    private void horizons$shadeClouds(class_287 buffer) {
        // Shading runs on the filled buffer before method_1326 finishes it, so it applies to every
        // cloud vertex already written.
        CloudShading.shade(buffer);
        buffer.method_1326();
    }
}
