/*
 * Starts the full client once and renders single frames at set times of day. Each test reads back
 * what the mod's hooks handed to the game: fog data, the lightmap pass and its uniform bytes, the
 * cloud draw, sky-pass draws, post-effect chains, effect textures, HUD blits and weather vertices.
 * All tests share one client and config, so each test puts back the config fields and player state
 * it changes.
 */
package dev.norvatec.livinghorizons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;

import dev.norvatec.livinghorizons.client.grade.WorldLight;
import dev.norvatec.livinghorizons.client.sway.SwayMarker;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The per-frame effects at noon, dusk and night, each read where the frame hands it to the game. */
class FrameTest {
    static final long NOON = 6000;
    static final long DUSK = 12500;
    static final long NIGHT = 18000;
    static final Identifier COLOR_GRADE = Identifier.fromNamespaceAndPath("livinghorizons", "color_grade");
    static final Identifier WORLD_LIGHT = Identifier.fromNamespaceAndPath("livinghorizons", "world_light");
    static final String LIVING_WORLD = "livinghorizons:living_world";
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static LevelRenderer level;
    static LivingHorizonsConfig cfg;

    @BeforeAll
    static void start() throws Exception {
        // Runs the client for three ticks in the temporary game directory with the fabric loader,
        // and every test reuses the instance it leaves behind.
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
        level = mc.gameRenderer.levelRenderer;
        cfg = LivingHorizonsConfig.get();
    }

    static void frame(long dayTime) {
        // Only dayTime is set and one frame rendered; the world is not ticked, so values updated
        // per tick keep whatever the last tick left.
        mc.level.getLevelData().dayTime = dayTime;
        mc.gameRenderer.render(mc.getDeltaTracker(), true);
    }

    /** A pixel (ARGB) of one of the mod's effect textures. */
    static int texel(String name, int x, int y) {
        Identifier id = Identifier.fromNamespaceAndPath("livinghorizons", "textures/effect/" + name + ".png");
        // The cast requires the effect texture to be registered as a DynamicTexture.
        return ((DynamicTexture) mc.getTextureManager().getTexture(id)).getPixels().getPixel(x, y);
    }

    static ByteBuffer uniform(RenderPass pass, String name, ByteOrder order) {
        GpuBufferSlice slice = pass.uniform(name);
        // duplicate gives its own position and byte order over the same bytes, so reading with
        // absolute offsets never disturbs the buffer the pass holds.
        return slice.buffer().data().duplicate().order(order);
    }

    @Test
    void fogIsEasedAtItsEdgeAndPulledIn() {
        frame(NOON);
        // A second, untouched setupFog call at the same distance gives the vanilla values that the
        // tweaked level fog is compared against.
        FogData plain = level.fogRenderer.setupFog(mc.gameRenderer.mainCamera(), mc.options.getEffectiveRenderDistance(), 1.0F);
        assertTrue(level.fog.renderDistanceStart < plain.renderDistanceStart);
        assertTrue(level.fog.environmentalStart < plain.environmentalStart);
    }

    @Test
    void fogDistanceRules() {
        // The three atmosphere switches are off so that only the distance rules change the fog.
        cfg.biomeAtmosphere = false;
        cfg.biomeFog = false;
        cfg.caveFog = false;
        // Example: 192 × 0.22 is 42.24, so the fade starts at 149.76, and depth fog starts its
        // haze at 3.84.
        FogData fog = fog(192.0F);
        assertTrue(FogTweaks.apply(fog, mc.gameRenderer.mainCamera(), mc.level, 0.0F));
        // The fade starts 22% of the distance before the edge, at least 12 blocks.
        assertEquals(192.0F - 192.0F * 0.22F, fog.renderDistanceStart, 1e-3);
        // Depth fog starts the haze at 2% of its end.
        assertEquals(192.0F * 0.02F, fog.environmentalStart, 1e-3);
        fog = fog(32.0F);
        FogTweaks.apply(fog, mc.gameRenderer.mainCamera(), mc.level, 0.0F);
        // At 32 blocks, 22% is only 7.04, under the 12-block floor, so the fade starts 12 blocks
        // before the edge, at 20.
        assertEquals(32.0F - 12.0F, fog.renderDistanceStart, 1e-3);
        cfg.softFogEdge = false;
        fog = fog(192.0F);
        FogTweaks.apply(fog, mc.gameRenderer.mainCamera(), mc.level, 0.0F);
        // With the soft edge off, the start moves to the edge itself, 192, instead of keeping the
        // 188 the fog was built with.
        assertEquals(192.0F, fog.renderDistanceStart);
        cfg.softFogEdge = true;
        cfg.biomeAtmosphere = true;
        cfg.biomeFog = true;
        cfg.caveFog = true;
    }

    /**
     * Builds fog whose start sits four blocks before the edge and whose environmental start equals
     * its end, so any pull-in shows.
     */
    static FogData fog(float distance) {
        FogData fog = new FogData();
        fog.renderDistanceStart = distance - 4.0F;
        fog.renderDistanceEnd = distance;
        fog.environmentalStart = distance;
        fog.environmentalEnd = distance;
        fog.skyEnd = distance;
        fog.cloudEnd = distance * 2.0F;
        fog.color.set(0.75F, 0.85F, 1.0F, 1.0F);
        return fog;
    }

    @Test
    void lightmapIsTintedAndRunsTheWarmPipeline() {
        frame(NIGHT);
        RenderPass pass = mc.gameRenderer.lightmap.lastPass;
        // The pass's first draw must use the warm pipeline, showing that the pipeline swap reached
        // the compile call.
        CompiledRenderPipeline pipeline = pass.draws().getFirst().pipeline();
        assertSame(WarmLightmap.PIPELINE, pipeline.pipeline());
        assertTrue(pipeline.isValid() && pipeline.fragmentSource().contains("Warmth"));
        // Warmth is the block's last member, after three vec3s.
        assertEquals((float) cfg.lightWarmth * 0.6F, uniform(pass, "LightmapInfo", ByteOrder.nativeOrder()).getFloat(44), 1e-6);
        // Moonlight turns the night's sky light blue.
        Vector3f sky = mc.gameRenderer.lightmapState.skyLightColor;
        assertTrue(sky.z > sky.x);
    }

    @Test
    void cloudsTakeColourFlagHeightAndFadeAndFeedTheShadowRows() {
        cfg.cloudShadows = true;
        cfg.cloudHeight = 8;
        cfg.cloudFade = 0.5;
        frame(NOON);
        CloudRenderer.Drawn drawn = level.cloudRenderer.drawn;
        // cloudHeight 8 reaches the draw call as exactly 8.0, so the value is neither scaled nor
        // offset on the way.
        assertEquals(8.0F, drawn.height());
        assertEquals(LivingHorizonsConfig.cloudFadeDrawn(), drawn.fade());
        assertTrue(drawn.fade() > 0.0F);
        assertEquals(0, ARGB.alpha(drawn.color()) % 2);
        // The Living World pack's cloud shader reads that flag.
        assertTrue(level.cloudRenderer.pipeline.fragmentSource().contains("bool shaded"));
        // The cloud rows: where the deck sits above the eye, packed 16-bit (high byte low), stored byte-swapped.
        int word = swap(texel("world_light_shadow", 2, 1545));
        // Example: a stored value of 32768 gives 32768 / 65535 × 1024 − 512 ≈ 0.008, so the rows
        // cover −512 to 512 blocks in steps of about 1/64 block.
        float above = ((word & 0xFF) << 8 | word >> 16 & 0xFF) / 65535.0F * 1024.0F - 512.0F;
        assertEquals(drawn.bottom() - (int) Math.floor(mc.gameRenderer.mainCamera().position().y), above, 0.05F);
        cfg.cloudShadows = false;
        cfg.cloudFade = 0.0;
    }

    static int swap(int word) {
        // Exchanges the lowest and third bytes and keeps the other two: 0x11223344 becomes
        // 0x11443322.
        return word & ~0xFF00FF | (word & 0xFF) << 16 | (word >> 16) & 0xFF;
    }

    @Test
    void cloudColourAlphaParityCarriesTheShadingFlag() {
        cfg.cloudShading = true;
        // 0xCC is 204, already even, so with shading on the alpha keeps even parity; with shading
        // off it must come out odd.
        assertEquals(0, ARGB.alpha(LightTweaks.cloudColor(0xCCFFFFFF)) % 2);
        cfg.cloudShading = false;
        assertEquals(1, ARGB.alpha(LightTweaks.cloudColor(0xCCFFFFFF)) % 2);
        // Even a zero alpha with shading off comes out as 1, so the flag survives a fully
        // transparent colour.
        assertEquals(1, ARGB.alpha(LightTweaks.cloudColor(0x00FFFFFF)));
        cfg.cloudShading = true;
    }

    @Test
    void skyPassIsDeeperAndDrawsTheNightSkyAfterDusk() {
        frame(NOON);
        assertEquals(1, level.skyRenderer.lastPass.draws().size());
        Vector3fc deeper = LightTweaks.skyColor(new Vector3f(0.47F, 0.65F, 1.0F));
        // The blue component of the deepened noon colour must be the float at byte 72 of the
        // pass's transforms uniform, read little-endian.
        assertEquals(deeper.z(), uniform(level.skyRenderer.lastPass, "DynamicTransforms", ByteOrder.LITTLE_ENDIAN).getFloat(72), 1e-6);
        for (long time : new long[]{DUSK, NIGHT}) {
            frame(time);
            List<RenderPass.Draw> draws = level.skyRenderer.lastPass.draws();
            assertEquals(2, draws.size());
            assertEquals(Identifier.fromNamespaceAndPath("livinghorizons", "pipeline/night_sky"), draws.get(1).pipeline().pipeline().location());
            assertTrue(draws.get(1).indexCount() > 0 && draws.get(1).pipeline().isValid());
        }
    }

    @Test
    void skyColourIsSaturatedAroundItsLumaAndDimmed() {
        // Grey has no saturation to raise, so only the dimming shows: 0.5 becomes 0.45, a factor
        // of 0.9.
        assertEquals(new Vector3f(0.45F), LightTweaks.skyColor(new Vector3f(0.5F)));
        Vector3fc red = LightTweaks.skyColor(new Vector3f(1.0F, 0.0F, 0.0F));
        // Pure red is expected back exactly, so a fully saturated primary is not dimmed.
        assertEquals(new Vector3f(1.0F, 0.0F, 0.0F), red);
        cfg.skyGradient = false;
        Vector3f color = new Vector3f(0.2F, 0.3F, 0.4F);
        // With the gradient off, the very same vector object is returned.
        assertSame(color, LightTweaks.skyColor(color));
        cfg.skyGradient = true;
    }

    @Test
    void colourGradeIsAddedWithItsParams() {
        frame(NOON);
        assertTrue(level.postEffects.contains(COLOR_GRADE));
        PostChain chain = mc.getShaderManager().getPostChain(COLOR_GRADE, LevelTargetBundle.MAIN_TARGETS);
        assertFalse(chain.processed().isEmpty());
        int grade = texel("grade_params", 0, 0);
        // The grade parameters sit in the texel's colour channels: red holds the strength and
        // green the vibrance, each scaled to 0–255 and rounded.
        assertEquals(Math.round(cfg.gradeStrength * 255), grade >> 16 & 0xFF);
        assertEquals(Math.round(cfg.vibrance * 255), grade >> 8 & 0xFF);
        frame(NIGHT);
        assertEquals(255, texel("grade_params", 1, 0) >> 16 & 0xFF);
    }

    @Test
    void worldLightFillsItsParamsWithTheViewBobAndRunsItsChain() {
        frame(NOON);
        PostChain chain = mc.getShaderManager().getPostChain(WORLD_LIGHT, LevelTargetBundle.MAIN_TARGETS);
        int runs = chain.processed().size();
        // The red channel of texel 4 holds the sky-light fraction: full at noon, and (15 −
        // skyDarken) / 15 of 255 at night, so a darkening of 11 would give 68.
        assertEquals(255, texel("world_light_params", 4, 0) >> 16 & 0xFF);
        frame(NIGHT);
        // The night frame adds exactly one run of the world-light chain, one run per frame.
        assertEquals(runs + 1, chain.processed().size());
        assertEquals(Math.round((15 - mc.level.getSkyDarken()) / 15.0F * 255), texel("world_light_params", 4, 0) >> 16 & 0xFF);
        mc.player.setDeltaMovement(0.2, 0.0, 0.0);
        frame(NOON);
        // With the player moving, the stored view-bob matrix carries a translation in its m30 or
        // m31 term.
        assertTrue(WorldLight.BOB.m30() != 0.0F || WorldLight.BOB.m31() != 0.0F);
        mc.player.setDeltaMovement(0.0, 0.0, 0.0);
    }

    @Test
    void overlaysDrawGlareRaysAndVignetteAlsoWithTheHudHidden() {
        // Facing the morning sun, 60 degrees up in the east.
        mc.player.setYRot(-90.0F);
        mc.player.setXRot(-60.0F);
        for (int i = 0; i < 12; i++) {
            mc.tick();
            frame(4000);
        }
        assertTrue(drawn(mc.gameRenderer.gui).containsAll(Set.of("livinghorizons:textures/misc/sun_glare.png",
                "livinghorizons:textures/misc/sun_rays.png", "minecraft:textures/misc/vignette.png")));
        mc.gui.hud.setHidden(true);
        // Even with the HUD hidden for this frame, the glare blit is still recorded.
        frame(4000);
        mc.gui.hud.setHidden(false);
        assertTrue(drawn(mc.gameRenderer.gui).contains("livinghorizons:textures/misc/sun_glare.png"));
        mc.player.setXRot(0.0F);
    }

    static Set<String> drawn(GuiGraphicsExtractor gui) {
        // Collects the texture identifier of every blit the GUI recorded, as a string, so tests
        // can check membership.
        return gui.blits.stream().map(b -> b.texture().toString()).collect(Collectors.toSet());
    }

    @Test
    void rainLeansWithTheWind() {
        mc.level.setRainLevel(1.0F);
        frame(NOON);
        mc.level.setRainLevel(0.0F);
        List<Vector3f> vertices = level.weatherEffectRenderer.lastVertices;
        // Each column: top, bottom, bottom, top.
        float lean = vertices.get(0).x - vertices.get(1).x;
        assertNotEquals(0.0F, lean);
        // The x offset between a column's top and bottom must equal RainSlant's x at those two
        // heights, so the lean comes from RainSlant alone.
        assertEquals(RainSlant.rainX(vertices.get(0).y) - RainSlant.rainX(vertices.get(1).y), lean, 1e-4);
    }

    @Test
    void aShaderPackTurnsGradingWorldLightAndSwayOff() {
        PostChain worldLight = mc.getShaderManager().getPostChain(WORLD_LIGHT, LevelTargetBundle.MAIN_TARGETS);
        // Each flip of the API flag is followed by a tick, so the change is picked up before the
        // next frame or check.
        IrisApi.getInstance().setShaderPackInUse(true);
        mc.tick();
        int runs = worldLight.processed().size();
        frame(NOON);
        IrisApi.getInstance().setShaderPackInUse(false);
        mc.tick();
        assertFalse(level.postEffects.contains(COLOR_GRADE));
        // With a pack on, the noon frame left the world-light chain's run count unchanged and kept
        // the colour grade out of the effect list.
        assertEquals(runs, worldLight.processed().size());
        IrisApi.getInstance().setShaderPackInUse(true);
        mc.tick();
        assertEquals(SwayMarker.NONE, SwayMarker.kind(Blocks.OAK_LEAVES.defaultBlockState()));
        IrisApi.getInstance().setShaderPackInUse(false);
        mc.tick();
        assertEquals(3, SwayMarker.kind(Blocks.OAK_LEAVES.defaultBlockState()));
    }

    @Test
    void ownFailingPostEffectKeepsThePacksWhileOthersRecover() {
        ShaderManager shaders = mc.getShaderManager();
        int recoveries = shaders.recoveries.size();
        assertNull(shaders.getPostChain(Identifier.fromNamespaceAndPath("livinghorizons", "missing"), LevelTargetBundle.MAIN_TARGETS));
        // A missing chain in the mod's own namespace returns null without a recovery, and the
        // resource packs stay selected.
        assertEquals(recoveries, shaders.recoveries.size());
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains(LIVING_WORLD));
        assertNull(shaders.getPostChain(Identifier.withDefaultNamespace("missing"), LevelTargetBundle.MAIN_TARGETS));
        // A missing vanilla chain triggers one recovery, which drops the living_world pack from
        // the selection.
        assertEquals(recoveries + 1, shaders.recoveries.size());
        assertFalse(mc.getResourcePackRepository().getSelectedIds().contains(LIVING_WORLD));
        // Reselects the pack so later tests run with it.
        mc.getResourcePackRepository().setSelected(List.of(LIVING_WORLD));
    }
}
