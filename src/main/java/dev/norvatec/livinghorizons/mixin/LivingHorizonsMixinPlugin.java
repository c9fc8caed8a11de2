/*
 * Mixin config plugin that settles the mixin list at load time. A fixed set of vanilla-targeting
 * mixins is always returned, and the Sodium and Indigo renderer mixins are appended only when
 * their target classes can be found as bytecode. Every other hook does nothing or returns the
 * default, so each listed mixin is applied.
 */
package dev.norvatec.livinghorizons.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/** Registers the Sodium and Indigo mixins only when their target classes exist at runtime. */
public final class LivingHorizonsMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public List<String> getMixins() {
        List<String> mixins = new ArrayList<>();
        mixins.addAll(List.of(
                "ClientLevelAccessor",
                "CloudRendererMixin",
                "HudMixin",
                "LightmapMixin",
                "LightmapRenderStateExtractorMixin",
                "ShaderManagerMixin",
                "SkyRendererMixin",
                "WeatherEffectRendererMixin"));
        mixins.addAll(List.of(
                "ModelFeatureRendererMixin",
                "LevelRendererMixin",
                "LevelExtractorMixin",
                "EntityRenderDispatcherMixin",
                "EntityRendererMixin"));
        mixins.addAll(List.of("ModelPartMixin", "ModelPartCubeMixin"));
        // A single BlockRenderer probe gates both Sodium mixins. Names are relative to the mixin
        // package, so these resolve in its sodium subpackage.
        if (exists("net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer")) {
            mixins.add("sodium.SodiumBlockRendererMixin");
            mixins.add("sodium.SodiumRenderRegionMixin");
        }
        if (exists("net.fabricmc.fabric.impl.client.indigo.renderer.render.AltModelBlockRendererImpl")) {
            mixins.add("fabric.IndigoBlockRendererMixin");
        }
        return mixins;
    }

    private static boolean exists(final String className) {
        try {
            // Reads the class through Mixin's bytecode provider rather than loading it through a
            // class loader.
            MixinService.getService().getBytecodeProvider().getClassNode(className);
            return true;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // No per-target filtering; the list from getMixins is the only gate.
        return true;
    }

    @Override
    public String getRefMapperConfig() {
        // Null leaves the refmap setting to the mixin config.
        return null;
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
    }
}
