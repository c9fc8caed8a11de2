/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.LightmapRenderState;

/** Fills the lightmap's render state from the level for this frame. */
public class LightmapRenderStateExtractor {
    public void extract(LightmapRenderState state, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        float day = level == null ? 1.0F : 1.0F - level.getSkyDarken() / 15.0F;
        state.blockLightTint.set(1.0F, 1.0F, 1.0F);
        state.skyLightColor.set(day, day, day);
        state.ambientColor.set(0.0F, 0.0F, 0.0F);
    }
}
