/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;

/** Sets up the frame's fog: distances from the render distance, colour from the daylight. */
public class FogRenderer {
    public FogData setupFog(Camera camera, int renderDistanceChunks, float skyBrightness) {
        FogData fog = new FogData();
        float distance = renderDistanceChunks * 16.0F;
        boolean water = camera.getFluidInCamera() == FogType.WATER;
        fog.renderDistanceStart = distance - Math.clamp(distance / 10.0F, 4.0F, 64.0F);
        fog.renderDistanceEnd = distance;
        fog.environmentalStart = water ? -8.0F : distance;
        fog.environmentalEnd = water ? 96.0F : distance;
        fog.skyEnd = distance;
        fog.cloudEnd = distance * 2.0F;
        // A fixed tint scaled by skyBrightness here; the game derives fog colour from biome and
        // sky.
        fog.color.set(0.75F * skyBrightness, 0.85F * skyBrightness, skyBrightness, 1.0F);
        return fog;
    }
}
