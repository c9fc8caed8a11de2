package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.grass.GrassTufts;
import dev.norvatec.livinghorizons.client.ground.Footprints;
import dev.norvatec.livinghorizons.client.ground.GroundBits;
import dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen;
import dev.norvatec.livinghorizons.client.life.AmbientLife;
import dev.norvatec.livinghorizons.client.ripple.OceanWaves;
import dev.norvatec.livinghorizons.client.ripple.Ripples;
import dev.norvatec.livinghorizons.client.ripple.Shoreline;
import dev.norvatec.livinghorizons.client.ripple.Waterfalls;
import dev.norvatec.livinghorizons.client.sky.NightSky;
import dev.norvatec.livinghorizons.client.sway.SodiumShaderPatch;
import dev.norvatec.livinghorizons.client.sway.SwayMarker;
import dev.norvatec.livinghorizons.client.tree.LeafSnow;
import dev.norvatec.livinghorizons.client.tree.TreeTwigs;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

import org.jspecify.annotations.Nullable;

/** Client-side lifecycle, key bindings and Living World pack handling for Living Horizons. */
public final class LivingHorizonsClient {
    public static final Identifier KEY_CATEGORY_ID = Identifier.fromNamespaceAndPath("livinghorizons", "main");
    public static final String KEY_CATEGORY = "key.category.livinghorizons.main";
    /** Name fragment of the bundled Living World pack id. */
    public static final String LIVING_WORLD = "living_world";

    private static @Nullable KeyMapping openSettings;
    private static @Nullable KeyMapping toggleMod;
    /**
     * Read once from the system property when the class loads.
     */
    private static final boolean EXIT_ON_TITLE = Boolean.getBoolean("livinghorizons.exitOnTitle");
    private static int titleTicks;
    private static boolean saveOptions;

    private LivingHorizonsClient() {}

    public static void init(Path configDir) {
        LivingHorizonsConfig.load(configDir);
        DevConfigCheck.run(configDir);
        LivingHorizons.LOGGER.info("Living Horizons is ready");
    }

    public static void registerKeys(KeyMapping.Category category, Consumer<KeyMapping> register) {
        openSettings = new KeyMapping("key.livinghorizons.settings", 14, category);
        toggleMod = new KeyMapping("key.livinghorizons.toggle", 13, category);
        register.accept(openSettings);
        register.accept(toggleMod);
    }

    /** Ticks every live system. */
    public static void tick(Minecraft mc) {
        // Atmosphere, fogs and light flicker keep ticking even while an exclusion is active.
        Atmosphere.tick(mc);
        GroundFog.tick(mc);
        BiomeFog.tick(mc);
        LightTweaks.tick();
        if (Exclusions.active()) {
            // Night sky and leaf snow clear on any exclusion; everything else only
            // when the whole dimension is excluded.
            NightSky.clear();
            LeafSnow.clear();
            if (Exclusions.dimension()) clearParticles();
            return;
        }
        Ripples.tick(mc);
        Shoreline.tick(mc);
        OceanWaves.tick(mc);
        GrassTufts.tick(mc);
        GroundBits.tick(mc);
        TreeTwigs.tick(mc);
        AmbientLife.tick(mc);
        NightSky.tick(mc);
        Footprints.tick(mc);
        Waterfalls.tick(mc);
        LeafSnow.tick(mc);
    }

    /** Per-client-tick work: exclusions, key bindings and off-world cleanup. */
    public static void clientTick(Minecraft mc) {
        Exclusions.tick(mc);
        // Smoke test: with -Dlivinghorizons.exitOnTitle, stop the client once the
        // title screen has been shown for 100 ticks.
        if (EXIT_ON_TITLE && mc.gui.screen() instanceof TitleScreen && ++titleTicks > 100) {
            LivingHorizons.LOGGER.info("Living Horizons smoke test: reached the title screen, exiting");
            mc.stop();
        }
        // Refreshed every client tick, so switching shader packs takes effect without a restart.
        SwayMarker.shaderPackActive = Compat.isShaderPackActive();
        DevShots.tick(mc);
        // No world loaded: keep the atmosphere ticking, reset the shader epoch and
        // drop every live particle.
        if (mc.level == null) {
            Atmosphere.tick(mc);
            BiomeFog.tick(mc);
            SodiumShaderPatch.epoch = System.currentTimeMillis();
            clearParticles();
        }
        // Save the options change made by enableLivingWorldOnce once no overlay is showing.
        if (saveOptions && mc.gui.overlay() == null) {
            saveOptions = false;
            mc.options.save();
        }
        // Each queued press toggles once, so two presses within one tick cancel out.
        if (toggleMod != null) while (toggleMod.consumeClick()) toggleEnabled(mc);
        if (openSettings != null) {
            while (openSettings.consumeClick()) {
                // Presses are consumed even when a screen is already open. In that case the
                // settings screen is not opened.
                if (mc.gui.screen() == null) mc.gui.setScreen(new LivingHorizonsConfigScreen(null));
            }
        }
    }

    /** One-key kill switch: toggles the master config flag and applies it immediately. */
    public static void toggleEnabled(Minecraft mc) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        cfg.enabled = !cfg.enabled;
        // Saved before applying, so the stored flag matches what the world shows.
        LivingHorizonsConfig.save();
        applyEnabled(mc);
        // Show the new state above the hotbar.
        if (mc.player != null) {
            Component message = Component.translatable(cfg.enabled ? "livinghorizons.toggle.on" : "livinghorizons.toggle.off");
            mc.player.sendOverlayMessage(message);
        }
    }

    /** Applies the kill switch: clears live particles when disabled and rebuilds all chunk sections. */
    public static void applyEnabled(Minecraft mc) {
        // Exclusions are refreshed first so the particle clear and re-mesh see the current state.
        Exclusions.tick(mc);
        // With no level there is nothing to clear or re-mesh. The new flag is already saved.
        if (mc.level == null) return;
        if (!LivingHorizonsConfig.get().enabled) clearParticles();
        // Re-mesh every section so baked-in effects follow the new state.
        Minecraft.getInstance().levelExtractor.allChanged();
    }

    /** Drops every live particle; shared by the kill switch, the off-world cleanup and dimension exclusions. */
    private static void clearParticles() {
        GrassTufts.clear();
        GroundBits.clear();
        Shoreline.clear();
        OceanWaves.clear();
        TreeTwigs.clear();
        AmbientLife.clear();
        NightSky.clear();
        Footprints.clear();
        Waterfalls.clear();
        LeafSnow.clear();
    }

    private static @Nullable String livingWorldPackId(PackRepository repository) {
        for (String id : repository.getAvailableIds()) {
            // The first available id containing both fragments wins. Returns null when none match.
            if (id.contains("livinghorizons") && id.contains(LIVING_WORLD)) return id;
        }
        return null;
    }

    /** Whether the bundled Living World resource pack is currently selected. */
    public static boolean isLivingWorldEnabled() {
        PackRepository repository = Minecraft.getInstance().getResourcePackRepository();
        String id = livingWorldPackId(repository);
        return id != null && repository.getSelectedIds().contains(id);
    }

    /** Enables or disables the Living World pack and updates the selected resource packs. */
    public static void setLivingWorldEnabled(boolean enabled) {
        Minecraft mc = Minecraft.getInstance();
        PackRepository repository = mc.getResourcePackRepository();
        String id = livingWorldPackId(repository);
        // Does nothing when the pack is not found or is already in the requested state, so
        // resource packs are not reloaded needlessly.
        if (id == null || isLivingWorldEnabled() == enabled) return;
        if (enabled) repository.addPack(id);
        else repository.removePack(id);
        mc.options.updateResourcePacks(repository);
    }

    /**
     * Adds the Living World pack to the options the first time this is called;
     * {@code livingWorldOffered} keeps it from being offered again. The options
     * file is saved on a later client tick.
     */
    public static void enableLivingWorldOnce(String packId) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (cfg.livingWorldOffered) return;
        Minecraft mc = Minecraft.getInstance();
        // Even if the client or its options are not ready yet, the offer is still marked as made
        // below and is not retried.
        if (mc != null && mc.options != null) {
            if (!mc.options.resourcePacks.contains(packId)) {
                mc.options.resourcePacks.add(packId);
                // The options file is not saved here. clientTick saves it once no overlay is
                // showing.
                saveOptions = true;
            }
        }
        // Set even when the pack was already listed, so a player who later removes the pack will
        // not have it re-added.
        cfg.livingWorldOffered = true;
        LivingHorizonsConfig.save();
    }
}
