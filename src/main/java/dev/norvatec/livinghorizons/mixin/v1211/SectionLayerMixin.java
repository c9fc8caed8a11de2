package dev.norvatec.livinghorizons.mixin.v1211;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_284;
import net.minecraft.class_5944;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hooks the per-section chunk-offset uniform write: vanilla's value is kept, and our own
 * {@code LhSectionOrigin} uniform is set to the section's world origin wrapped to 128/64/128.
 */
@Mixin(class_761.class)
abstract class SectionLayerMixin {
    @Redirect(method = "method_3251",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_284;method_1249(FFF)V"),
            require = 0)
    private void horizons$sectionOrigin(class_284 chunkOffset, float x, float y, float z,
            class_1921 renderType, double camX, double camY, double camZ,
            Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        // Pass the original values through so the vanilla chunk offset is unchanged.
        chunkOffset.method_1249(x, y, z);

        class_5944 shader = RenderSystem.getShader();
        class_284 origin = shader == null ? null : shader.method_34582("LhSectionOrigin");
        // Shaders without LhSectionOrigin skip this.
        if (origin != null) {
            // Camera-relative offset plus camera position gives the section's world origin.
            origin.method_1249(Math.floorMod(Math.round(x + camX), 128),
                                Math.floorMod(Math.round(y + camY), 64),
                                Math.floorMod(Math.round(z + camZ), 128));
            origin.method_1300(); // upload right away
        }
    }
}
