/*
 * Holds the mod's client options as one shared static instance that the rest of the client reads
 * through get(). load points the file at the given config directory, replaces the default instance
 * with the parsed and sanitized JSON when one exists and parses, and then calls save so the file
 * on disk reflects the current values. Because Gson fills a fresh default-constructed object, keys
 * missing from the JSON keep their field defaults and are written back on that save.
 * cloudHeightDrawn and cloudFadeDrawn derive draw-time values from the instance and the exclusion
 * state.
 */
package dev.norvatec.livinghorizons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.grade.CloudShadows;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.util.Mth;

/**
 * Client-side configuration, persisted as JSON at {@code config/livinghorizons.json}.
 */
public final class LivingHorizonsConfig {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  /**
   * Starts as the defaults so get() works before load runs; load swaps in a new object rather than
   * mutating this one, so any caller that kept the earlier reference will not see loaded values.
   */
  private static LivingHorizonsConfig instance = new LivingHorizonsConfig();
  /**
   * Relative default used by save if it runs before load; load replaces it with the path inside
   * the given config directory.
   */
  private static Path file = Path.of("config", "livinghorizons.json");

  public boolean enabled = true;
  public boolean depthFog = true;
  /** Fog intensities, each 0..1. */
  public double fogStrength = 0.5;
  public boolean softFogEdge = true;
  public boolean caveFog = true;
  public double caveDarkness = 0.45;
  public boolean colorGrading = true;
  public double gradeStrength = 0.6;
  public double vibrance = 0.5;
  public boolean skyGradient = true;
  public boolean cloudShading = true;
  /** The thickness of the cloud deck, clamped to MIN_CLOUD_HEIGHT..MAX_CLOUD_HEIGHT. */
  public int cloudHeight = 4;
  public double cloudFade = 0.0;
  public boolean aerialPerspective = true;
  public double aerialStrength = 0.5;
  public boolean groundFog = true;
  public double groundFogDensity = 0.5;
  public boolean biomeAtmosphere = true;
  public boolean biomeFog = true;
  public double biomeFogDensity = 0.5;
  public boolean heatShimmer = true;
  public boolean wetSurfaces = true;
  public boolean lightningGlow = true;
  public boolean slantedRain = true;
  public boolean twinklingStars = true;
  public boolean milkyWay = true;
  public boolean aurora = true;
  public boolean shootingStars = true;
  public boolean sunShading = true;
  public boolean sunShadows = false;
  public boolean cloudShadows = false;
  public boolean contactShadows = true;
  /** 0..1 -- how strongly shadows are applied. */
  public double shadowStrength = 0.6;
  public boolean lightShafts = true;
  public boolean sunGlare = true;
  /** 0..1 -- how hard the sun glare glows. */
  public double glareStrength = 0.6;
  public boolean sunRays = true;
  public boolean vignette = true;
  public double vignetteStrength = 0.35;
  public boolean warmLight = true;
  public double lightWarmth = 0.5;
  public boolean moonlight = true;
  public boolean torchFlicker = true;
  public boolean sunGlitter = true;
  public boolean snowGlitter = true;
  public boolean moonGlitter = true;
  public boolean waterCaustics = true;
  public boolean cloudTint = true;
  /** 0..1 opacity of the cloud layer. */
  public double cloudOpacity = 0.85;
  public boolean waterRipples = true;
  public boolean rainRipples = true;
  public double rippleAmount = 0.6;
  public boolean shoreWaves = true;
  public boolean surfSpray = true;
  public boolean oceanSwells = true;
  public boolean boatWakes = true;
  public boolean grassTufts = true;
  public double tuftDensity = 0.5;
  public boolean miniFlowers = true;
  public double tuftRotation = 0.7;
  /** 0..1 -- tuft height spread around the base size. */
  public double tuftSizeVariation = 0.5;
  public int tuftDistance = 32;
  public boolean pebbles = true;
  public double pebbleAmount = 0.5;
  public boolean groundTwigs = true;
  public boolean mushrooms = true;
  public boolean shells = true;
  public boolean fallenLeaves = true;
  public double fallenLeafAmount = 0.35;
  public boolean windGusts = true;
  public double groundVariation = 0.5;
  public boolean treeTwigs = true;
  public boolean smokeWind = true;
  public boolean footprints = true;
  public boolean waterfalls = true;
  public boolean leafSnow = true;
  public boolean fireEmbers = true;
  public boolean lavaSteam = true;
  public boolean crystalGlints = true;
  public boolean fallingLeaves = true;
  public boolean floatingLeaves = true;
  public boolean windStreaks = true;
  public boolean wetDrips = true;
  public boolean swampBubbles = true;
  public boolean elytraTrails = true;
  public boolean plantSway = true;
  public boolean leavesSway = true;
  /**
   * Empty means no extra blocks; sanitize turns an explicit JSON null back into this empty string.
   */
  public String swayBlocks = "";
  public boolean butterflies = true;
  public boolean fireflies = true;
  public boolean birds = true;
  public boolean waterLife = true;
  public boolean airParticles = true;
  public boolean desertLife = true;
  public boolean coldLife = true;
  public double lifeAmount = 0.6;
  public String excludedBiomes = "";
  public String excludedDimensions = "";

  /** Whether the Living World features are enabled. */
  public boolean livingWorld = true;

  /** Whether the Living World option has already been offered to the player. */
  public boolean livingWorldOffered = false;

  /**
   * Bounds applied by sanitize, so hand-edited values outside them are pulled back in.
   */
  public static final int MIN_TUFT_DISTANCE = 16;
  public static final int MAX_TUFT_DISTANCE = 64;
  public static final int MIN_CLOUD_HEIGHT = 4;
  public static final int MAX_CLOUD_HEIGHT = 16;

  public static LivingHorizonsConfig get() {
    return instance;
  }

  /** Reads the config from {@code configDir}, keeping the defaults if it is missing or unreadable, then writes it back. */
  public static void load(Path configDir) {
    // Stored before reading so the save at the end, and every later save, writes to this same
    // file.
    file = configDir.resolve("livinghorizons.json");
    Path path = file;
    if (Files.exists(path)) {
      try (Reader reader = Files.newBufferedReader(path)) {
        // Gson returns null for an empty file, in which case the current instance is kept.
        LivingHorizonsConfig loaded = GSON.fromJson(reader, LivingHorizonsConfig.class);
        if (loaded != null) instance = loaded.sanitize();
      } catch (Exception e) {
        // Catches any failure, including malformed JSON or a value of the wrong type, and leaves
        // the instance as it was.
        LivingHorizons.LOGGER.warn("Failed to read {}, using defaults", path, e);
      }
    }
    // Runs whether or not reading succeeded, so an unreadable file is overwritten with the values
    // currently held.
    save();
  }

  public static void save() {
    Path path = file;
    try {
      // Creates the config directory on first run so the writer does not fail.
      Files.createDirectories(path.getParent());
      try (Writer writer = Files.newBufferedWriter(path)) {
        GSON.toJson(instance, writer);
      }
    } catch (IOException e) {
      LivingHorizons.LOGGER.warn("Failed to write {}", path, e);
    }
  }

  /** Coerces out-of-range and missing values from hand-edited configs. */
  private LivingHorizonsConfig sanitize() {
    // Only the String fields need a null check; the primitive fields cannot hold null.
    excludedBiomes = excludedBiomes == null ? "" : excludedBiomes;
    excludedDimensions = excludedDimensions == null ? "" : excludedDimensions;
    swayBlocks = swayBlocks == null ? "" : swayBlocks;
    fogStrength = clamp01(fogStrength);
    caveDarkness = clamp01(caveDarkness);
    glareStrength = clamp01(glareStrength);
    vignetteStrength = clamp01(vignetteStrength);
    lightWarmth = clamp01(lightWarmth);
    cloudOpacity = clamp01(cloudOpacity);
    // A deck thickness of 20 becomes 16 and one of 0 becomes 4.
    cloudHeight = Mth.clamp(cloudHeight, MIN_CLOUD_HEIGHT, MAX_CLOUD_HEIGHT);
    cloudFade = clamp01(cloudFade);
    rippleAmount = clamp01(rippleAmount);
    tuftDensity = clamp01(tuftDensity);
    tuftRotation = clamp01(tuftRotation);
    tuftSizeVariation = clamp01(tuftSizeVariation);
    pebbleAmount = clamp01(pebbleAmount);
    fallenLeafAmount = clamp01(fallenLeafAmount);
    groundVariation = clamp01(groundVariation);
    aerialStrength = clamp01(aerialStrength);
    groundFogDensity = clamp01(groundFogDensity);
    biomeFogDensity = clamp01(biomeFogDensity);
    // A distance of 100 becomes 64 and one of 8 becomes 16.
    tuftDistance = Mth.clamp(tuftDistance, MIN_TUFT_DISTANCE, MAX_TUFT_DISTANCE);
    gradeStrength = clamp01(gradeStrength);
    vibrance = clamp01(vibrance);
    shadowStrength = clamp01(shadowStrength);
    lifeAmount = clamp01(lifeAmount);
    return this;
  }

  /** Cloud deck height as drawn: the minimum while exclusions are active, otherwise the configured value. */
  public static float cloudHeightDrawn() {
    // Exclusions.active() overrides the configured thickness with the smallest deck.
    if (Exclusions.active()) return MIN_CLOUD_HEIGHT;
    return get().cloudHeight;
  }

  /** Cloud fade as drawn: none while exclusions are active or the fade is off, otherwise scaled by how much of the deck top is seen. */
  public static float cloudFadeDrawn() {
    // With a fade of 0.5, if CloudShadows.topFadeSeen returns 0.4 for the drawn height, the result
    // is 0.2; the height passed there also drops to the minimum under exclusions.
    if (Exclusions.active() || get().cloudFade <= 0.0) return 0.0F;
    return (float) get().cloudFade * CloudShadows.topFadeSeen(cloudHeightDrawn());
  }

  /** Clamps to 0..1; NaN falls back to 0.5. */
  private static double clamp01(double value) {
    // NaN is sent to the middle of the range rather than either end; 1.7 becomes 1.0 and -0.2
    // becomes 0.0.
    return Double.isNaN(value) ? 0.5 : Mth.clamp(value, 0.0, 1.0);
  }
}
