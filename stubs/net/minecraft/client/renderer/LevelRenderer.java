/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/** The level's frame, pass by pass (the terrain through Sodium while it renders it); each pass records what it is given and draws nothing. */
public class LevelRenderer {
    public final FogRenderer fogRenderer = new FogRenderer();
    public final SkyRenderer skyRenderer = new SkyRenderer();
    public final CloudRenderer cloudRenderer = new CloudRenderer();
    public final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    public final ModelFeatureRenderer modelFeatureRenderer = new ModelFeatureRenderer();
    public final List<EntityRenderState> entityStates = new ArrayList<>();
    /** The fog, particles and post effects of the last frame. */
    public FogData fog;
    public QuadParticleRenderState particles = new QuadParticleRenderState();
    public final List<Identifier> postEffects = new ArrayList<>();

    public void renderLevel(GraphicsResourceAllocator allocator, DeltaTracker deltaTracker, Camera camera,
                            Matrix4fc viewBob, Matrix4fc projection) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        float daylight = 1.0F - level.getSkyDarken() / 15.0F;
        fog = fogRenderer.setupFog(camera, mc.options.getEffectiveRenderDistance(), daylight);
        skyRenderer.renderSky(new Vector3f(0.47F, 0.65F, 1.0F).mul(daylight), partialTick);
        mc.levelExtractor.compileSections(level, camera.position());
        if (LevelExtractor.SODIUM && SodiumWorldRenderer.enabled) SodiumWorldRenderer.instance().drawChunkLayer();
        renderEntities(mc.getEntityRenderDispatcher(), camera, partialTick);
        particles = new QuadParticleRenderState();
        mc.particleEngine.extract(particles, camera, partialTick);
        int cloudColor = 0xCC000000 | (int) (255 * daylight) * 0x010101;
        cloudRenderer.render(cloudColor, mc.options.cloudStatus().get(), 192.0F, camera.position(), level.getGameTime(), partialTick);
        weatherEffectRenderer.render(camera.position());
        renderPostEffects(mc.gameRenderer.mainRenderTarget(), allocator, partialTick);
    }

    private void renderEntities(EntityRenderDispatcher dispatcher, Camera camera, float partialTick) {
        entityStates.clear();
        modelFeatureRenderer.rendered.clear();
        Vec3 cam = camera.position();
        boolean firstPerson = Minecraft.getInstance().options.getCameraType() == CameraType.FIRST_PERSON;
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (entity == camera.entity() && firstPerson) continue;
            submit(dispatcher.getRenderer(entity), dispatcher.extractEntity(entity, partialTick), cam);
        }
    }

    @SuppressWarnings("unchecked")
    private <S extends EntityRenderState> void submit(EntityRenderer<?, S> renderer, EntityRenderState state, Vec3 cam) {
        entityStates.add(state);
        PoseStack pose = new PoseStack();
        pose.translate((float) (state.x - cam.x), (float) (state.y - cam.y), (float) (state.z - cam.z));
        renderer.submit((S) state, pose, modelFeatureRenderer);
    }

    /** Runs the frame's post effects on the main target, each chain the shader manager has. */
    private void renderPostEffects(RenderTarget mainTarget, GraphicsResourceAllocator allocator, float partialTick) {
        List<Identifier> effects = new ArrayList<>();
        for (Identifier id : effects) {
            PostChain chain = Minecraft.getInstance().getShaderManager().getPostChain(id, LevelTargetBundle.MAIN_TARGETS);
            if (chain != null) chain.process(mainTarget, allocator);
        }
        postEffects.clear();
        postEffects.addAll(effects);
    }
}
