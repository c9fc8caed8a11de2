/*
 * Gives Sodium's chunk shader interface a float time uniform that the shader patch can read. The
 * constructor hook binds u_LhTime only while SodiumShaderPatch.active is set, and each setupState
 * call then writes the seconds elapsed since SodiumShaderPatch.epoch. The field stays null if the
 * patch is inactive or binding fails, which makes the per-frame write a no-op.
 */
package dev.norvatec.livinghorizons.mixin.sodium.v1201;

import dev.norvatec.livinghorizons.client.sway.SodiumShaderPatch;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniformFloat;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ShaderBindingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds the wind clock uniform on Sodium's terrain shader interface when the shader patch is active, and sets it in {@code setupState}.
 */
@Mixin(value = ChunkShaderInterface.class, remap = false)
abstract class SodiumShaderInterfaceMixin {

    @Unique
    private GlUniformFloat horizons$time;

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void horizons$bindTime(ShaderBindingContext context, ChunkShaderOptions options, CallbackInfo ci) {
        if (SodiumShaderPatch.active) {
            try {
                // A shader that lacks the uniform makes binding throw; the catch below leaves the
                // field null.
                horizons$time = (GlUniformFloat) (Object) context.bindUniform("u_LhTime", GlUniformFloat::new);
            } catch (RuntimeException e) {
                horizons$time = null; // Uniform missing: the time is simply not set
            }
        }
    }

    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void horizons$setTime(CallbackInfo ci) {
        if (horizons$time != null) {
            // Elapsed milliseconds wrap every hour before the conversion to seconds: 3,725,500 ms
            // becomes 125,500 ms, then 125.5.
            horizons$time.setFloat((System.currentTimeMillis() - SodiumShaderPatch.epoch) % 3_600_000L * 0.001f);
        }
    }
}
