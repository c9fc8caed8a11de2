/*
 * Builds a post-effect chain against the client's main render target on the first process call,
 * resizes it whenever that target's size changes, and runs it. Each instance adds itself to a
 * shared static list, so reloadAll can close every loaded chain and reset its size and failure
 * flag, and the next process call then rebuilds it.
 */
package dev.norvatec.livinghorizons.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Applies a post-effect chain loaded from this mod's
 * {@code shaders/post/<name>.json} onto the main render target. A chain that
 * fails to load is skipped until {@link #reloadAll()}.
 */
public final class LegacyPostEffect {
    /**
     * Nothing removes entries, so every instance ever built stays reachable for reloadAll.
     */
    private static final List<LegacyPostEffect> ALL = new ArrayList<>();

    private final class_2960 location;
    private class_279 chain;
    private int width = -1;
    private int height = -1;
    private boolean failed;

    public LegacyPostEffect(String name) {
        this.location = class_2960.method_60655("livinghorizons", "shaders/post/" + name + ".json");
        ALL.add(this);
    }

    public void process(class_310 mc, float partialTick) {
        if (this.failed) return;

        class_276 main = mc.method_1522();

        if (chain == null) {
            try {
                this.chain = new class_279(mc.method_1531(), mc.method_1478(), main, this.location);
            } catch (IOException | RuntimeException e) {
                LivingHorizons.LOGGER.warn("Living Horizons could not load post effect {}", this.location, e);
                // Setting failed stops a load attempt and warning on every frame until reloadAll
                // clears it.
                this.failed = true;
                return;
            }
        }

        // Width and height start at -1, so the first pass always resizes. An 854x480 target
        // resizes once, then again only when its size changes.
        if (main.field_1482 != this.width || main.field_1481 != this.height) {
            chain.method_1259(main.field_1482, main.field_1481);
            this.width = main.field_1482;
            this.height = main.field_1481;
        }

        // Run the chain without blending or depth testing, then rebind the main target.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        chain.method_1258(partialTick);
        main.method_1235(true);
        RenderSystem.enableDepthTest();
    }

    public static void reloadAll() {
        for (LegacyPostEffect effect : ALL) {
            if (effect.chain != null) {
                effect.chain.close();
                effect.chain = null;
            }
            effect.width = -1;
            effect.height = -1;
            effect.failed = false;
        }
    }
}
