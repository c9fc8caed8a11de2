package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.sway.SodiumShaderPatch;

import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ShaderManager.class)
abstract class ShaderManagerMixin {
    /** Hands every loaded shader source to {@link SodiumShaderPatch} before it is compiled. */
    @ModifyVariable(
            method = "loadShader",
            at = @At(value = "INVOKE_ASSIGN", target = "Lnet/minecraft/server/packs/resources/Resource;readAllAsString()Ljava/lang/String;")
    )
    private static String horizons$patchSodiumShader(String contents, @Local(argsOnly = true) Identifier location) {
        // Runs right after the source text is read, so the patched string is what gets compiled.
        return SodiumShaderPatch.apply(location, contents);
    }

    /**
     * Skips the recovery call when one of this mod's own effects fails to build, so the failure is
     * logged and the effect stays off instead of the resource packs being reverted. {@code require = 0}
     * keeps loading alive if the call cannot be found.
     */
    @WrapWithCondition(
            method = "getPostChain",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ShaderManager;tryTriggerRecovery(Ljava/lang/Exception;)V"),
            require = 0
    )
    private boolean horizons$keepPacksWhenOwnEffectFails(ShaderManager manager, Exception exception, @Local(argsOnly = true) Identifier id) {
        // Effects from other namespaces keep the normal recovery.
        if (!"livinghorizons".equals(id.getNamespace())) {
            return true;
        }
        LivingHorizons.LOGGER.error("Living Horizons: the {} effect could not be built on this graphics driver and stays off", id);
        // Returning false skips tryTriggerRecovery, so only the log line records the failure.
        return false;
    }
}
