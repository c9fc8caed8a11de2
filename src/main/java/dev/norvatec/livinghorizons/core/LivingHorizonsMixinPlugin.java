/*
 * Decides which mixins apply from one check made in onLoad: whether Angelica's tweaker class file
 * is visible to the launch class loader. With Angelica present the vanilla-renderer mixins are
 * skipped, and without it the Angelica-only mixins are skipped. Mixins in neither set apply either
 * way. The other plugin hooks add nothing and change nothing.
 */
package dev.norvatec.livinghorizons.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.launchwrapper.Launch;

import org.spongepowered.asm.lib.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class LivingHorizonsMixinPlugin implements IMixinConfigPlugin {

    private static final Set<String> VANILLA_RENDERER_ONLY = new HashSet<>(
            Arrays.asList("CloudMixin", "TerrainMixin", "WorldRendererMixin"));
    private static final Set<String> ANGELICA_ONLY = new HashSet<>(Arrays.asList(
            "WorldCloudMixin",
            "AngelicaWaterMixin",
            "AngelicaCloudLayerMixin",
            "AngelicaCloudRenderMixin",
            "AngelicaCloudShaderMixin"));

    /**
     * False until onLoad runs, so any earlier shouldApplyMixin call treats Angelica as absent.
     */
    private boolean angelica;

    @Override
    public void onLoad(String mixinPackage) {
        // Looks the class up as a resource, which finds the file without loading or initialising
        // it. A null class loader counts as no Angelica.
        angelica = Launch.classLoader != null
                && Launch.classLoader.getResource("com/gtnewhorizons/angelica/loading/AngelicaTweaker.class") != null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // pick the renderer path once at load time: vanilla-renderer mixins load only without Angelica, Angelica mixins
        // only with it
        String name = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // The sets hold simple names, so "a.b.CloudMixin" is looked up as "CloudMixin". A name
        // without a dot gives index -1 + 1 = 0 and is used whole.
        return angelica ? !VANILLA_RENDERER_ONLY.contains(name) : !ANGELICA_ONLY.contains(name);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        return Collections.emptyList();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
