package dev.norvatec.livinghorizons.config;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * One-click performance profiles for the config screen.
 *
 * A preset is a partial overlay — only the settings listed in {@link #FIELDS} are applied, the rest of
 * the config is left untouched. {@link #BALANCED} is the class defaults (the empty overlay); Minimum
 * switches off optional graphics extras and lightens animation/grass density, and Maximum turns on the
 * extra shadows and raises the densities.
 */
public enum Preset {
  MINIMUM("minimum", c -> {
    c.aerialPerspective = false;
    // Shadows off
    c.sunShading = false;
    c.sunShadows = false;
    c.cloudShadows = false;
    c.contactShadows = false;
    c.lightShafts = false;
    // Optional graphics extras off
    c.wetSurfaces = false;
    c.waterCaustics = false;
    c.miniFlowers = false;
    c.oceanSwells = false;
    // ground-scatter group off
    c.pebbles = false;
    c.fallenLeaves = false;
    c.groundTwigs = false;
    c.mushrooms = false;
    c.shells = false;
    c.treeTwigs = false;
    // lighter animation/grass
    c.tuftDensity = 0.3;
    c.tuftDistance = 16;
    c.rippleAmount = 0.3;
    c.lifeAmount = 0.3;
  }),
  /**
   * An empty overlay still resets every FIELDS entry to its class default, undoing what the other
   * presets change.
   */
  BALANCED("balanced", c -> {
  }),
  MAXIMUM("maximum", c -> {
    c.sunShadows = true;
    c.cloudShadows = true;
    // richer animation/grass
    c.tuftDensity = 0.75;
    c.tuftDistance = 48;
    c.pebbleAmount = 0.7;
    c.fallenLeafAmount = 0.5;
    c.rippleAmount = 0.8;
    c.lifeAmount = 0.85;
  });

  /** The settings a preset overlay touches — matches what the three profiles actually set. */
  private static final String[] FIELDS = {
      // graphics extras / shadows
      "aerialPerspective", "sunShading", "sunShadows", "cloudShadows", "contactShadows",
      "lightShafts", "wetSurfaces", "waterCaustics", "oceanSwells",
      // animation/grass density + scatter groups
      "rippleAmount", "tuftDensity", "miniFlowers", "tuftDistance",
      "pebbles", "pebbleAmount", "fallenLeaves", "fallenLeafAmount",
      "groundTwigs", "mushrooms", "shells", "treeTwigs",
      // life amount
      "lifeAmount"
  };

  public final String key;
  private final Consumer<LivingHorizonsConfig> changes;

  Preset(String key, Consumer<LivingHorizonsConfig> changes) {
    this.key = key;
    this.changes = changes;
  }

  /** The class defaults with this preset's overlay applied. */
  private LivingHorizonsConfig settings() {
    // Built from a fresh instance, never the live config, so a preset's values do not depend on
    // the player's current settings.
    var defaults = new LivingHorizonsConfig();
    changes.accept(defaults);
    return defaults;
  }

  /** Applies the preset's values onto {@code target}, leaving all other config untouched. */
  public void apply(LivingHorizonsConfig target) {
    var settings = settings();
    try {
      for (String name : FIELDS) {
        // getField sees only public fields. Every name in FIELDS must match one exactly, or this
        // throws IllegalStateException at runtime.
        Field field = LivingHorizonsConfig.class.getField(name);
        field.set(target, field.get(settings));
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Unknown Living Horizons option", e);
    }
  }

  /**
   * The preset whose values currently match {@code config} on every {@link #FIELDS} entry, or
   * {@code null} if it's a custom mix.
   */
  public static @Nullable
  Preset matching(LivingHorizonsConfig config) {
    // Checked in declaration order. The three presets differ on FIELDS (sunShadows, for instance),
    // so at most one matches.
    for (var preset : values()) if (preset.matches(config)) return preset;
    return null;
  }

  private boolean matches(LivingHorizonsConfig config) {
    var settings = settings();
    try {
      for (String name : FIELDS) {
        Field field = LivingHorizonsConfig.class.getField(name);
        // Values are compared boxed and exact, so a double that differs from the preset in the
        // last bit counts as a custom mix.
        if (!field.get(config).equals(field.get(settings))) return false;
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Unknown Living Horizons option", e);
    }
    return true;
  }
}
