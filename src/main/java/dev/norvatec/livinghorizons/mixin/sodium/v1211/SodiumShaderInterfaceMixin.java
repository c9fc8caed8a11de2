/*
 * Adds a time uniform to Sodium's default chunk shader interface. The constructor binds u_LhTime,
 * and each setupState call writes the elapsed time to it. If binding yields null, setupState skips
 * the write.
 */
package dev.norvatec.livinghorizons.mixin.sodium.v1211;

import dev.norvatec.livinghorizons.client.sway.SodiumShaderPatch;

import net.caffeinemc.mods.sodium.client.gl.shader.uniform.GlUniformFloat;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.DefaultShaderInterface;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ShaderBindingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds the optional {@code u_LhTime} uniform of Sodium's terrain shader and
 * sets it to the seconds since {@link SodiumShaderPatch#epoch}, wrapping every
 * hour.
 */
@Mixin(value = DefaultShaderInterface.class, remap = false)
abstract class SodiumShaderInterfaceMixin {
    @Unique
    private GlUniformFloat horizons$time;

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void horizons$bindTime(ShaderBindingContext context, ChunkShaderOptions options, CallbackInfo ci) {
        horizons$time = (GlUniformFloat) (Object) context.bindUniformOptional("u_LhTime", GlUniformFloat::new);
    }

    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void horizons$setTime(CallbackInfo ci) {
        if (horizons$time != null) {
            // The milliseconds are wrapped at 3,600,000 before being scaled to seconds, so the
            // value stays in [0, 3600) and keeps its float precision. For example, 3,605,250 ms
            // gives 5.25.
            horizons$time.setFloat(
                    (System.currentTimeMillis() - SodiumShaderPatch.epoch) % 3_600_000L * 0.001F);
        }
    }
}
