/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The client, with an 854x480 window and nothing loaded: no entity renderers, post chains or atlases. The
 * level, player and singleplayer server are null while no world is loaded.
 */
public class Minecraft {
    private static File startDirectory = new File(".");
    private static Minecraft instance = new Minecraft();

    public final File gameDirectory = startDirectory;
    public final Options options = new Options(gameDirectory);
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    private final Window window = new Window(854, 480);
    public final GameRenderer gameRenderer = new GameRenderer(new Camera(), new RenderTarget(window.getWidth(), window.getHeight()));
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    private final PackRepository resourcePackRepository = new PackRepository();
    private final ResourceManager resourceManager = new ResourceManager(resourcePackRepository);
    private final AtlasManager atlasManager = new AtlasManager();
    private final BlockColors blockColors = new BlockColors();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(Map.of());
    private final ShaderManager shaderManager = new ShaderManager();
    private final WorldOpenFlows worldOpenFlows = new WorldOpenFlows();
    /** No frame loop runs, so every frame starts right on a tick. */
    private final DeltaTracker deltaTracker = runsNormally -> 0.0F;
    private final LevelStorageSource levelSource = new LevelStorageSource(gameDirectory.toPath().resolve("saves"));
    private @Nullable IntegratedServer singleplayerServer;
    private int fps;
    private boolean running = true;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Creates the client that getInstance returns, for a game directory (options.txt, config/, saves/). */
    public static Minecraft start(Path gameDirectory) {
        startDirectory = gameDirectory.toFile();
        instance = new Minecraft();
        return instance;
    }

    /** One client tick: the level and its particles, then the loaders' end-of-tick events. */
    public void tick() {
        // Only the level and particles tick here; the game's tick also runs the GUI, open screen,
        // input, player and sound.
        if (level != null) {
            level.tick(() -> true);
            particleEngine.tick();
        }
        // Both Fabric's and NeoForge's end-of-tick events fire here, where a real game would have
        // only the installed loader's.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The stand-in has no spectating: the camera follows the player. */
    public @Nullable Entity getCameraEntity() {
        return player;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public LevelStorageSource getLevelSource() {
        return levelSource;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return worldOpenFlows;
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Set by WorldOpenFlows when a world opens. */
    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public int getFps() {
        return fps;
    }

    /**
     * The main loop: ticks, each followed by a frame, until the client is stopped or maxTicks have run
     * (0: no limit). The frames counted in each second of wall time give the fps. Returns the ticks run.
     */
    public int run(int maxTicks) {
        int ticks = 0;
        int frames = 0;
        long second = System.nanoTime();
        // Unlike the game, ticks are not paced to twenty a second and each is followed by exactly
        // one frame at once, so fps equals the ticks run per second of wall time.
        for (; (maxTicks <= 0 || ticks < maxTicks) && running; ticks++) {
            tick();
            gameRenderer.render(deltaTracker, true);
            frames++;
            if (System.nanoTime() - second >= 1_000_000_000L) {
                fps = frames;
                frames = 0;
                second = System.nanoTime();
            }
        }
        return ticks;
    }

    /** Asks the client to leave its main loop. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
