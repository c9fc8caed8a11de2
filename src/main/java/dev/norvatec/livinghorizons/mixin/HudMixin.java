/*
 * Draws the mod's screen overlays in both HUD states: after the camera overlays when the HUD is
 * shown, and at the start of render-state extraction when it is hidden.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.Overlays;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
abstract class HudMixin {
    /**
     * Mirrors Hud's hidden flag; the hidden-HUD hook reads it to decide whether to draw.
     */
    @Shadow
    private boolean isHidden;

    /** Overlays drawn right after the vanilla camera overlays. */
    @Inject(method = "extractCameraOverlays", at = @At("TAIL"))
    private void horizons$overlays(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        Overlays.render(graphics, deltaTracker);
    }

    /** The same overlays while the HUD is hidden. */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void horizons$overlaysWhenHidden(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Limited to the hidden case, because the camera-overlay hook covers the shown HUD.
        if (isHidden) Overlays.render(graphics, deltaTracker);
    }
}
