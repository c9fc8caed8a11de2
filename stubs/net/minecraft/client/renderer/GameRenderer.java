/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/** One frame: the lightmap, the level seen from the camera entity, then the HUD and the open screen. */
public class GameRenderer {
    private final Camera mainCamera;
    private final RenderTarget mainRenderTarget;
    private final GraphicsResourceAllocator allocator = new GraphicsResourceAllocator() {
    };
    public final LightmapRenderStateExtractor lightmapExtractor = new LightmapRenderStateExtractor();
    public final LightmapRenderState lightmapState = new LightmapRenderState();
    public final Lightmap lightmap = new Lightmap();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    /** What the HUD and the screen drew in the last frame. */
    public GuiGraphicsExtractor gui;

    public GameRenderer(Camera mainCamera, RenderTarget mainRenderTarget) {
        this.mainCamera = mainCamera;
        this.mainRenderTarget = mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Entity cameraEntity = mc.getCameraEntity();
        if (mc.level != null && cameraEntity != null) {
            lightmapExtractor.extract(lightmapState, partialTick);
            lightmap.render(lightmapState);
            mainCamera.setup(cameraEntity, partialTick);
            PoseStack bob = new PoseStack();
            bobView(bob, cameraEntity, partialTick);
            Matrix4f projection = new Matrix4f().perspective(mainCamera.getFov() * Mth.DEG_TO_RAD,
                    (float) mainRenderTarget.width / mainRenderTarget.height, 0.05F, mc.options.getEffectiveRenderDistance() * 64.0F);
            levelRenderer.renderLevel(allocator, deltaTracker, mainCamera, bob.last().pose(), projection);
        }
        gui = new GuiGraphicsExtractor(mc.getWindow().getWidth(), mc.getWindow().getHeight());
        if (mc.level != null) mc.gui.hud.extractRenderState(gui, deltaTracker);
        Screen screen = mc.gui.screen();
        if (screen != null) screen.extractRenderState(gui, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), partialTick);
    }

    /** The walking sway of the view: a small swing and bounce with the distance walked. */
    private void bobView(PoseStack poseStack, Entity entity, float partialTick) {
        float walked = (float) (entity.tickCount + partialTick) * 0.1F;
        float swing = (float) Math.min(1.0, Math.hypot(entity.getDeltaMovement().x, entity.getDeltaMovement().z) * 5.0);
        poseStack.translate(Mth.sin(walked * Mth.PI) * swing * 0.5F, -Math.abs(Mth.cos(walked * Mth.PI) * swing), 0.0F);
    }
}
