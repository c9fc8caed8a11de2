/*
 * Builds the mod's options screen: a row of category tabs, a scrollable list of toggles, sliders
 * and id-list boxes for the selected category, a preview panel to its right, and a footer with
 * preset, reset and done buttons. Each row reads its starting value from the shared
 * LivingHorizonsConfig singleton and writes back through a setter lambda, except the living world
 * toggle, which is held in a screen field. Switching tabs, cycling presets and resetting all end
 * in rebuildWidgets, which runs init again and rebuilds the list from current config values. When
 * the screen is removed the config is saved, and only settings that differ from baselines captured
 * at construction trigger their apply step.
 */
package dev.norvatec.livinghorizons.client.gui;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.config.Preset;

import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The Living Horizons options screen: a category tab bar, a 42% wide scrollable options list, and a
 * full-height preview panel on the remaining space describing the focused option.
 *
 * <p>Each category page only creates the widgets of that category.
 */
public class LivingHorizonsConfigScreen extends Screen {

    /**
     * Each constant pairs a tab label with camelCase names of public LivingHorizonsConfig fields,
     * which resetCategory looks up by reflection, so each name must match a field exactly. The
     * lists differ from the rows addOptions builds: ATMOSPHERE leaves out enabled and both
     * exclusion lists, so a reset keeps them, and WATER leaves out livingWorld, which
     * resetCategory restores separately.
     */
    private enum Category {
        ATMOSPHERE("atmosphere",
                "depthFog", "fogStrength", "aerialPerspective", "aerialStrength", "groundFog", "groundFogDensity",
                "biomeFog", "biomeFogDensity", "softFogEdge", "caveFog", "caveDarkness",
                "colorGrading", "gradeStrength", "vibrance", "skyGradient", "biomeAtmosphere", "heatShimmer",
                "wetSurfaces", "lightningGlow", "slantedRain",
                "aurora", "shootingStars", "twinklingStars", "milkyWay"),
        LIGHT("light",
                "sunShading", "sunShadows", "cloudShadows", "contactShadows", "shadowStrength", "lightShafts",
                "sunGlare", "glareStrength", "sunRays", "cloudTint", "cloudOpacity", "cloudShading",
                "cloudHeight", "cloudFade", "warmLight", "lightWarmth", "moonlight", "torchFlicker",
                "sunGlitter", "snowGlitter", "moonGlitter", "waterCaustics", "vignette", "vignetteStrength"),
        WATER("water",
                "waterRipples", "rainRipples", "rippleAmount", "shoreWaves", "surfSpray", "oceanSwells", "boatWakes",
                "grassTufts", "tuftDensity", "miniFlowers", "tuftRotation", "tuftSizeVariation", "tuftDistance",
                "pebbles", "pebbleAmount", "fallenLeaves", "fallenLeafAmount", "groundTwigs", "mushrooms", "shells",
                "windGusts", "groundVariation", "treeTwigs", "smokeWind", "footprints",
                "waterfalls", "leafSnow", "fallingLeaves", "floatingLeaves", "windStreaks",
                "plantSway", "leavesSway", "swayBlocks"),
        LIFE("life",
                "butterflies", "fireflies", "birds", "waterLife", "desertLife", "coldLife",
                "airParticles", "fireEmbers", "lavaSteam", "crystalGlints", "wetDrips",
                "swampBubbles", "elytraTrails", "lifeAmount");

        final Component label;
        /** Config fields belonging to the category, used for the per-category reset button. */
        final String[] fields;

        Category(String key, String... fields) {
            // The key only forms the label's translation key, for example "light" gives
            // livinghorizons.options.category.light; row keys in addOptions are snake_case and
            // separate from the field names.
            this.label = Component.translatable("livinghorizons.options.category." + key);
            this.fields = fields;
        }
    }

    private static final int MARGIN = 8;
    /**
     * The list and preview start at y 48, below the title at MARGIN and the tab row, which spans
     * MARGIN + 14 to MARGIN + 34, leaving a 6 px gap.
     */
    private static final int TOP = 48;
    /**
     * Space kept free at the bottom; the footer buttons sit at height - 26 and are 20 tall, so
     * they end 6 px above the bottom edge.
     */
    private static final int FOOTER = 32;

    private final @Nullable Screen parent;
    /**
     * Survives rebuildWidgets, so a resize, preset change or reset keeps the current tab.
     */
    private Category category = Category.ATMOSPHERE;

    private @Nullable SettingsList list;
    /** The option the preview panel currently describes; survives the mouse hovering the tabs. */
    private @Nullable String shown;
    /**
     * Set in init to listWidth - 16 before addOptions runs, because every widget factory sizes its
     * row with it; the 200 only holds before the first init.
     */
    private int rowWidth = 200;

    // The living world toggle, written to the config and applied when the screen closes.
    private final boolean livingWorldInitially;
    /**
     * Edited copy of the living world flag; the WATER tab's toggle writes here rather than to the
     * config, and removed() copies it into the config before saving.
     */
    private boolean livingWorld;

    /** Baselines captured when the screen opens, for selective apply-on-close. */
    private final boolean enabledInitially = LivingHorizonsConfig.get().enabled;
    /**
     * Field initializers run once at construction, not per init, so these baselines compare the
     * final config against its state when the screen opened.
     */
    private final boolean plantSwayInitially = LivingHorizonsConfig.get().plantSway;
    /**
     * A string, so removed() compares it with equals rather than identity.
     */
    private final String swayBlocksInitially = LivingHorizonsConfig.get().swayBlocks;
    private final boolean leavesSwayInitially = LivingHorizonsConfig.get().leavesSway;
    private final boolean windGustsInitially = LivingHorizonsConfig.get().windGusts;
    /**
     * Compared with exact double inequality in removed(), so any slider value that differs from
     * this start value counts as a change.
     */
    private final double groundVariationInitially = LivingHorizonsConfig.get().groundVariation;

    public LivingHorizonsConfigScreen(@Nullable Screen parent) {
        super(Component.translatable("livinghorizons.options.title"));
        this.parent = parent;
        // The baseline comes from LivingHorizonsClient, not from the config field, and removed()
        // calls setLivingWorldEnabled only when the edited value differs from it.
        this.livingWorldInitially = LivingHorizonsClient.isLivingWorldEnabled();
        this.livingWorld = livingWorldInitially;
    }

    @Override
    protected void init() {
        // Runs on every init, including the rebuilds after tab switches, presets, resets and
        // resizes.
        PreviewPanel.forget();

        int titleWidth = this.font.width(this.title);
        // Centred horizontally: on an 854-wide screen with a 100 px title, x = (854 - 100) / 2 =
        // 377.
        this.addRenderableWidget(new StringWidget((this.width - titleWidth) / 2, MARGIN, titleWidth, 9, this.title, this.font));

        int tabWidth = 76;
        int tabs = Category.values().length;
        // Tabs are 76 wide with an 80 px stride, so the row is count * 80 - 4 wide; with four tabs
        // that is 316, and on an 854-wide screen the first tab starts at (854 - 316) / 2 = 269.
        int tabRow = tabs * 80 - 4;
        int tabX = (this.width - tabRow) / 2;
        for (Category option : Category.values()) {
            Button tab = this.addRenderableWidget(Button.builder(option.label, button -> this.switchTo(option))
                    .bounds(tabX, MARGIN + 14, tabWidth, 20)
                    .build());
            // The current category's tab is disabled, marking it as selected and making a click on
            // it do nothing.
            tab.active = option != this.category;
            tabX += 80;
        }

        // 42% of the screen width clamped to 170..260: width 854 gives 358, clamped to 260; width
        // 400 gives 168, raised to 170.
        int listWidth = Math.max(170, Math.min(260, this.width * 42 / 100));
        this.rowWidth = listWidth - 16;
        this.list = new SettingsList(this.minecraft, listWidth, contentHeight(), TOP);
        this.list.place(MARGIN, TOP, listWidth, contentHeight(), this.rowWidth);
        addOptions(this.list);
        this.addRenderableWidget(this.list);

        // Null only on the first init; later rebuilds keep the described option, and switchTo sets
        // it itself before rebuilding.
        if (this.shown == null) {
            this.shown = firstKey();
        }

        // Matching yields null when the config fits no preset, shown with the custom label. The
        // label is computed only here, so after a slider move it changes at the next rebuild.
        Preset preset = Preset.matching(LivingHorizonsConfig.get());
        Component presetLabel = Component.translatable("livinghorizons.options.preset."
                + (preset == null ? "custom" : preset.key));

        int footerY = this.height - 26;
        int center = this.width / 2;
        // Three 100 px buttons with 4 px gaps centred on the screen: center - 154, center - 50 and
        // center + 54.
        this.addRenderableWidget(Button.builder(Component.translatable("livinghorizons.options.preset", presetLabel),
                        button -> nextPreset())
                .tooltip(Tooltip.create(Component.translatable("livinghorizons.options.preset.tooltip")))
                .bounds(center - 154, footerY, 100, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("livinghorizons.options.reset"),
                        button -> resetCategory())
                .bounds(center - 50, footerY, 100, 20)
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(center + 54, footerY, 100, 20)
                .build());
    }

    private int contentHeight() {
        return this.height - TOP - FOOTER;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets first, then the preview drawn over them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        drawPreview(graphics, mouseX, mouseY);
    }

    /** The preview describes the hovered or keyboard-focused option and keeps the last one otherwise. */
    private void drawPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (this.list != null) {
            // Hover wins; keyboard focus counts only when the screen's focused child is the list
            // itself, and when neither yields a key the last shown option stays.
            String key = this.list.keyAt(mouseX, mouseY);
            if (key == null && this.getFocused() == this.list) {
                key = this.list.focusedKey();
            }
            if (key != null) {
                this.shown = key;
            }
        }
        // MARGIN + rowWidth + 16 equals MARGIN + listWidth, so the preview starts 6 px right of
        // the list; with listWidth 260 it starts at x 274 and on an 854-wide screen is 854 - 274 -
        // 8 = 572 wide.
        int startX = MARGIN + this.rowWidth + 16 + 6;
        PreviewPanel.draw(graphics, this.font, this.shown, startX, TOP,
                this.width - startX - MARGIN, contentHeight(), mouseX, mouseY);
    }

    /** A meaningful default preview entry per category. */
    private @Nullable String firstKey() {
        // Keys are the snake_case row keys from addOptions; ATMOSPHERE starts on its master
        // toggle, the others on the first row under their first header.
        return switch (this.category) {
            case ATMOSPHERE -> "enabled";
            case LIGHT -> "sun_shading";
            case WATER -> "water_ripples";
            case LIFE -> "butterflies";
        };
    }

    private void switchTo(Category next) {
        if (this.list != null) {
            // Runs while the old list still exists, because rebuildWidgets replaces it and the new
            // rows read their values from the config.
            this.list.applyUnsavedChanges();
        }
        this.category = next;
        // The preview moves to the new category's default instead of keeping an option from the
        // old tab.
        this.shown = firstKey();
        this.rebuildWidgets();
    }

    private void addOptions(SettingsList list) {
        // Each row captures c and writes straight into its fields; initial values are read now, so
        // rows show the config as of this init.
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        switch (this.category) {
            case ATMOSPHERE -> {
                // The master switch; a change to it makes removed() call applyEnabled instead of
                // checking for a level rebuild.
                toggle(list, "enabled", c.enabled, v -> c.enabled = v);
                header(list, "fog");
                toggle(list, "depth_fog", c.depthFog, v -> c.depthFog = v);
                slider(list, "fog_strength", () -> c.fogStrength, v -> c.fogStrength = v);
                toggle(list, "aerial_perspective", c.aerialPerspective, v -> c.aerialPerspective = v);
                slider(list, "aerial_strength", () -> c.aerialStrength, v -> c.aerialStrength = v);
                toggle(list, "ground_fog", c.groundFog, v -> c.groundFog = v);
                slider(list, "ground_fog_density", () -> c.groundFogDensity, v -> c.groundFogDensity = v);
                toggle(list, "biome_fog", c.biomeFog, v -> c.biomeFog = v);
                slider(list, "biome_fog_density", () -> c.biomeFogDensity, v -> c.biomeFogDensity = v);
                toggle(list, "soft_fog_edge", c.softFogEdge, v -> c.softFogEdge = v);
                header(list, "caves");
                toggle(list, "cave_fog", c.caveFog, v -> c.caveFog = v);
                slider(list, "cave_darkness", () -> c.caveDarkness, v -> c.caveDarkness = v);
                header(list, "color");
                toggle(list, "color_grading", c.colorGrading, v -> c.colorGrading = v);
                slider(list, "grade_strength", () -> c.gradeStrength, v -> c.gradeStrength = v);
                slider(list, "vibrance", () -> c.vibrance, v -> c.vibrance = v);
                header(list, "sky");
                toggle(list, "sky_gradient", c.skyGradient, v -> c.skyGradient = v);
                toggle(list, "biome_atmosphere", c.biomeAtmosphere, v -> c.biomeAtmosphere = v);
                toggle(list, "heat_shimmer", c.heatShimmer, v -> c.heatShimmer = v);
                header(list, "weather");
                toggle(list, "wet_surfaces", c.wetSurfaces, v -> c.wetSurfaces = v);
                toggle(list, "lightning_glow", c.lightningGlow, v -> c.lightningGlow = v);
                toggle(list, "slanted_rain", c.slantedRain, v -> c.slantedRain = v);
                header(list, "night_sky");
                toggle(list, "aurora", c.aurora, v -> c.aurora = v);
                toggle(list, "shooting_stars", c.shootingStars, v -> c.shootingStars = v);
                toggle(list, "twinkling_stars", c.twinklingStars, v -> c.twinklingStars = v);
                toggle(list, "milky_way", c.milkyWay, v -> c.milkyWay = v);
                header(list, "exclusions");
                // Exclusions are edited as text and stored as typed on each change, without
                // parsing here.
                idList(list, "excluded_biomes", c.excludedBiomes, v -> c.excludedBiomes = v);
                idList(list, "excluded_dimensions", c.excludedDimensions, v -> c.excludedDimensions = v);
            }
            case LIGHT -> {
                header(list, "shadows");
                toggle(list, "sun_shading", c.sunShading, v -> c.sunShading = v);
                toggle(list, "sun_shadows", c.sunShadows, v -> c.sunShadows = v);
                toggle(list, "cloud_shadows", c.cloudShadows, v -> c.cloudShadows = v);
                toggle(list, "contact_shadows", c.contactShadows, v -> c.contactShadows = v);
                slider(list, "shadow_strength", () -> c.shadowStrength, v -> c.shadowStrength = v);
                toggle(list, "light_shafts", c.lightShafts, v -> c.lightShafts = v);
                header(list, "sun");
                toggle(list, "sun_glare", c.sunGlare, v -> c.sunGlare = v);
                slider(list, "glare_strength", () -> c.glareStrength, v -> c.glareStrength = v);
                toggle(list, "sun_rays", c.sunRays, v -> c.sunRays = v);
                toggle(list, "cloud_tint", c.cloudTint, v -> c.cloudTint = v);
                slider(list, "cloud_opacity", () -> c.cloudOpacity, v -> c.cloudOpacity = v);
                toggle(list, "cloud_shading", c.cloudShading, v -> c.cloudShading = v);
                // Integer range of 4 to 16 blocks, unlike the 0..1 percentage sliders.
                blocks(list, "cloud_height", 4, 16, () -> c.cloudHeight, v -> c.cloudHeight = v);
                slider(list, "cloud_fade", () -> c.cloudFade, v -> c.cloudFade = v);
                toggle(list, "sun_glitter", c.sunGlitter, v -> c.sunGlitter = v);
                toggle(list, "snow_glitter", c.snowGlitter, v -> c.snowGlitter = v);
                toggle(list, "moon_glitter", c.moonGlitter, v -> c.moonGlitter = v);
                toggle(list, "water_caustics", c.waterCaustics, v -> c.waterCaustics = v);
                header(list, "lighting");
                toggle(list, "warm_light", c.warmLight, v -> c.warmLight = v);
                slider(list, "light_warmth", () -> c.lightWarmth, v -> c.lightWarmth = v);
                toggle(list, "torch_flicker", c.torchFlicker, v -> c.torchFlicker = v);
                toggle(list, "moonlight", c.moonlight, v -> c.moonlight = v);
                toggle(list, "vignette", c.vignette, v -> c.vignette = v);
                slider(list, "vignette_strength", () -> c.vignetteStrength, v -> c.vignetteStrength = v);
            }
            case WATER -> {
                header(list, "ripples");
                toggle(list, "water_ripples", c.waterRipples, v -> c.waterRipples = v);
                toggle(list, "rain_ripples", c.rainRipples, v -> c.rainRipples = v);
                slider(list, "ripple_amount", () -> c.rippleAmount, v -> c.rippleAmount = v);
                toggle(list, "shore_waves", c.shoreWaves, v -> c.shoreWaves = v);
                toggle(list, "surf_spray", c.surfSpray, v -> c.surfSpray = v);
                toggle(list, "ocean_swells", c.oceanSwells, v -> c.oceanSwells = v);
                toggle(list, "boat_wakes", c.boatWakes, v -> c.boatWakes = v);
                toggle(list, "waterfalls", c.waterfalls, v -> c.waterfalls = v);
                header(list, "living_world");
                // Plant sway, leaves sway, sway blocks, wind gusts and ground variation are the
                // settings removed() watches to rebuild the level.
                toggle(list, "plant_sway", c.plantSway, v -> c.plantSway = v);
                toggle(list, "leaves_sway", c.leavesSway, v -> c.leavesSway = v);
                idList(list, "sway_blocks", c.swayBlocks, v -> c.swayBlocks = v);
                toggle(list, "wind_gusts", c.windGusts, v -> c.windGusts = v);
                toggle(list, "wind_streaks", c.windStreaks, v -> c.windStreaks = v);
                toggle(list, "falling_leaves", c.fallingLeaves, v -> c.fallingLeaves = v);
                toggle(list, "floating_leaves", c.floatingLeaves, v -> c.floatingLeaves = v);
                toggle(list, "leaf_snow", c.leafSnow, v -> c.leafSnow = v);
                toggle(list, "tree_twigs", c.treeTwigs, v -> c.treeTwigs = v);
                toggle(list, "smoke_wind", c.smokeWind, v -> c.smokeWind = v);
                slider(list, "ground_variation", () -> c.groundVariation, v -> c.groundVariation = v);
                // Writes to the screen field, not the config; removed() copies the value into the
                // config.
                toggle(list, "living_world", this.livingWorld, v -> this.livingWorld = v);
                header(list, "ground");
                toggle(list, "grass_tufts", c.grassTufts, v -> c.grassTufts = v);
                slider(list, "tuft_density", () -> c.tuftDensity, v -> c.tuftDensity = v);
                toggle(list, "mini_flowers", c.miniFlowers, v -> c.miniFlowers = v);
                slider(list, "tuft_rotation", () -> c.tuftRotation, v -> c.tuftRotation = v);
                slider(list, "tuft_size_variation", () -> c.tuftSizeVariation, v -> c.tuftSizeVariation = v);
                // Integer range of 16 to 64 blocks.
                blocks(list, "tuft_distance", 16, 64, () -> c.tuftDistance, v -> c.tuftDistance = v);
                toggle(list, "pebbles", c.pebbles, v -> c.pebbles = v);
                slider(list, "pebble_amount", () -> c.pebbleAmount, v -> c.pebbleAmount = v);
                toggle(list, "fallen_leaves", c.fallenLeaves, v -> c.fallenLeaves = v);
                slider(list, "fallen_leaf_amount", () -> c.fallenLeafAmount, v -> c.fallenLeafAmount = v);
                toggle(list, "ground_twigs", c.groundTwigs, v -> c.groundTwigs = v);
                toggle(list, "mushrooms", c.mushrooms, v -> c.mushrooms = v);
                toggle(list, "shells", c.shells, v -> c.shells = v);
                toggle(list, "footprints", c.footprints, v -> c.footprints = v);
            }
            case LIFE -> {
                header(list, "creatures");
                toggle(list, "butterflies", c.butterflies, v -> c.butterflies = v);
                toggle(list, "fireflies", c.fireflies, v -> c.fireflies = v);
                toggle(list, "birds", c.birds, v -> c.birds = v);
                toggle(list, "water_life", c.waterLife, v -> c.waterLife = v);
                toggle(list, "desert_life", c.desertLife, v -> c.desertLife = v);
                toggle(list, "cold_life", c.coldLife, v -> c.coldLife = v);
                header(list, "air");
                toggle(list, "air_particles", c.airParticles, v -> c.airParticles = v);
                header(list, "details");
                toggle(list, "fire_embers", c.fireEmbers, v -> c.fireEmbers = v);
                toggle(list, "lava_steam", c.lavaSteam, v -> c.lavaSteam = v);
                toggle(list, "crystal_glints", c.crystalGlints, v -> c.crystalGlints = v);
                toggle(list, "wet_drips", c.wetDrips, v -> c.wetDrips = v);
                toggle(list, "swamp_bubbles", c.swampBubbles, v -> c.swampBubbles = v);
                toggle(list, "elytra_trails", c.elytraTrails, v -> c.elytraTrails = v);
                slider(list, "life_amount", () -> c.lifeAmount, v -> c.lifeAmount = v);
            }
        }
    }

    private void nextPreset() {
        if (this.list != null) {
            this.list.applyUnsavedChanges();
        }
        // Matched after the pending edits are applied, so the current preset is judged from the
        // latest values.
        Preset current = Preset.matching(LivingHorizonsConfig.get());
        Preset[] values = Preset.values();
        // A custom config jumps to BALANCED; otherwise the next ordinal is taken, and with n
        // presets ordinal n - 1 wraps to (n - 1 + 1) % n = 0.
        Preset next = current == null ? Preset.BALANCED : values[(current.ordinal() + 1) % values.length];
        // Mutates the shared config in place; the rebuild then rereads it and refreshes the preset
        // label.
        next.apply(LivingHorizonsConfig.get());
        this.rebuildWidgets();
    }

    private void resetCategory() {
        LivingHorizonsConfig current = LivingHorizonsConfig.get();
        // A freshly constructed config supplies the defaults, while the live singleton is changed
        // in place.
        LivingHorizonsConfig defaults = new LivingHorizonsConfig();
        try {
            for (String field : this.category.fields) {
                // A listed name that is not a public field makes getField throw, and the reset
                // fails with IllegalStateException; fields earlier in the list have already been
                // reset by then.
                Field reflected = LivingHorizonsConfig.class.getField(field);
                // Copies each default value straight across; for object fields such as strings the
                // same reference moves over from the defaults object.
                reflected.set(current, reflected.get(defaults));
            }
        } catch (ReflectiveOperationException reflectionFailed) {
            throw new IllegalStateException("Unknown Living Horizons option", reflectionFailed);
        }
        // livingWorld is held in the screen field, so the WATER reset restores it there; it
        // reaches the config only in removed().
        if (this.category == Category.WATER) {
            this.livingWorld = defaults.livingWorld;
        }
        // Rebuilt so every row shows the restored defaults.
        this.rebuildWidgets();
    }

    @Override
    public void onClose() {
        if (this.list != null) {
            this.list.applyUnsavedChanges();
        }
        // Replacing the screen makes Minecraft call removed() on this one, where the config is
        // saved and changes applied; a null parent closes the GUI.
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void removed() {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Copied in before saving so the written file includes the living world choice.
        cfg.livingWorld = this.livingWorld;
        LivingHorizonsConfig.save();
        // An enabled change takes the applyEnabled path and skips the rebuild check below; the two
        // branches are exclusive.
        if (cfg.enabled != this.enabledInitially) {
            LivingHorizonsClient.applyEnabled(Minecraft.getInstance());
        } else if (cfg.plantSway != this.plantSwayInitially || cfg.leavesSway != this.leavesSwayInitially
                || !cfg.swayBlocks.equals(this.swayBlocksInitially)
                || cfg.windGusts != this.windGustsInitially
                || cfg.groundVariation != this.groundVariationInitially) {
            // These settings only take effect once the level is rebuilt.
            if (Minecraft.getInstance().levelExtractor != null) {
                // Skipped when levelExtractor is null, so nothing is rebuilt then.
                Minecraft.getInstance().levelExtractor.allChanged();
            }
        }
        // Runs apart from the branches above, whenever the edited value differs from the value
        // read at construction.
        if (this.livingWorld != this.livingWorldInitially) {
            LivingHorizonsClient.setLivingWorldEnabled(this.livingWorld);
        }
    }

    private static void header(SettingsList list, String key) {
        // Header keys use the options.header namespace, apart from option keys; headers carry no
        // option key.
        list.addHeader(Component.translatable("livinghorizons.options.header." + key)
                .withStyle(ChatFormatting.UNDERLINE, ChatFormatting.BOLD));
    }

    /** A comma separated id list: a caption label above a full-width edit box. */
    private void idList(SettingsList list, String key, String value, Consumer<String> setter) {
        Component label = Component.translatable("livinghorizons.options." + key);
        // Caption and box are added under the same key, so both rows point the preview at this
        // option.
        StringWidget caption = new StringWidget(this.rowWidth, 12, label, this.font);
        list.add(caption, key);
        EditBox box = new EditBox(this.font, 0, 0, this.rowWidth, 20, label);
        // Raised before setValue, since EditBox cuts values longer than its limit.
        box.setMaxLength(4096);
        box.setValue(value);
        box.setHint(Component.translatable("livinghorizons.options." + key + ".hint").withStyle(ChatFormatting.DARK_GRAY));
        // Set after setValue, so filling in the initial value does not call the setter.
        box.setResponder(setter);
        list.add(box, key);
    }

    /** Creates the widget through the option's own factory, so right side controls match vanilla's. */
    private void add(SettingsList list, String key, OptionInstance<?> option) {
        Options options = Minecraft.getInstance().options;
        // Created at 0,0 with the row width, leaving placement to the list; the option's factory
        // picks the control type.
        AbstractWidget widget = option.createButton(options, 0, 0, this.rowWidth);
        list.add(widget, key);
    }

    private void toggle(SettingsList list, String key, boolean value, Consumer<Boolean> setter) {
        // The initial value is passed in rather than reread from the config; the setter runs when
        // the option's value changes.
        add(list, key, OptionInstance.createBoolean("livinghorizons.options." + key, OptionInstance.noTooltip(), value, setter::accept));
    }

    /** An integer slider in blocks. */
    private void blocks(SettingsList list, String key, int min, int max,
                        IntSupplier get, IntConsumer set) {
        // The label is the blocks_value translation with caption and value, so cloud height at 8
        // passes (caption, 8); IntRange includes both ends.
        add(list, key, new OptionInstance<Integer>("livinghorizons.options." + key, OptionInstance.noTooltip(),
                (caption, value) -> Component.translatable("livinghorizons.options.blocks_value", caption, value),
                new OptionInstance.IntRange(min, max), get.getAsInt(), set::accept));
    }

    /** A percentage slider backed by a 0..1 double; off reads as a word rather than "0%". */
    private void slider(SettingsList list, String key,
                        DoubleSupplier get,
                        DoubleConsumer set) {
        // UnitDouble spans 0..1; 0.375 gives Math.round(37.5) = 38, shown as 38%, while 0 or below
        // shows the caption with the Off text.
        add(list, key, new OptionInstance<Double>("livinghorizons.options." + key, OptionInstance.noTooltip(),
                (caption, value) -> value <= 0.0D
                        ? Options.genericValueLabel(caption, CommonComponents.OPTION_OFF)
                        : Component.translatable("options.percent_value", caption, (int) Math.round(value * 100.0D)),
                OptionInstance.UnitDouble.INSTANCE, get.getAsDouble(), set::accept));
    }
}
