/*
 * Drives an automated benchmark from the client tick once the livinghorizons.devBench property is
 * set. It opens a fixed-seed creative world from the main menu, fixes the weather, time and view,
 * and moves the player to the configured place. It then runs each config profile in turn: applies
 * it, waits a warm-up, counts frames over a measured span, and logs FPS and the change against the
 * defaults run. When the queue is empty it logs every result and shuts the client down. The tick
 * and frame calls share the static counters, so both must be wired in.
 */
package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.GameType;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.WorldType;
import net.minecraft.world.biome.Biome;

import org.lwjgl.opengl.Display;

/**
 * -Dlivinghorizons.devBench=true creates a bench world and reports each profile's FPS against
 * the all-defaults profile (-Dlivinghorizons.devPlace, a biome id or "x,z";
 * -Dlivinghorizons.devBenchTicks, ticks measured per profile).
 */
public final class DevBench {
  private static final boolean ENABLED = Boolean.getBoolean("livinghorizons.devBench");
  private static final String PLACE = System.getProperty("livinghorizons.devPlace", "forest");
  private static final String ONLY = System.getProperty("livinghorizons.devBenchProfiles", "");
  /**
   * Warm-up ticks after applying a profile, before frames are counted.
   */
  private static final int WARM = 60;
  private static final int MEASURE = Integer.getInteger("livinghorizons.devBenchTicks", 160);
  private static final Map<String, String[]> PROFILES = new LinkedHashMap<>();
  private static final List<String> RESULTS = new ArrayList<>();
  /**
   * Profiles still to run, in order; the head is the one being applied or measured.
   */
  private static List<Map.Entry<String, String[]>> queue;
  private static boolean launched;
  /**
   * Setup step: 0 configures the world, 1 builds the queue, and every later tick goes to step.
   */
  private static int phase;
  /**
   * Ticks left to skip before the next action; it paces every phase.
   */
  private static int wait;
  private static int frames;
  /**
   * Measurement state for the head profile: 0 means not yet applied, -1 means applied and warming
   * up, and any other value is the nanoTime when counting began.
   */
  private static long started;
  /**
   * FPS of the "defaults" profile, or -1 until it has run; until then no comparison is printed.
   */
  private static double baseline = -1.0;

  private DevBench() {
  }

  public static boolean enabled() {
    return ENABLED;
  }

  /** Counts one rendered frame. */
  public static void frame() {
    if (ENABLED) {
      frames++;
    }
  }

  public static void tick(Minecraft mc) {
    if (!ENABLED) {
      return;
    }
    // The world can only be created from the main menu, so this waits until that screen is shown.
    if (!launched) {
      if (mc.field_71462_r instanceof GuiMainMenu) {
        launched = true;
        mc.field_71474_y.field_82881_y = false;
        mc.func_71371_a("lh-bench", "LH Bench",
            new WorldSettings(1234L, GameType.CREATIVE, true, false, WorldType.field_77137_b).func_77166_b());
      }
      return;
    }
    if (mc.field_71441_e == null || mc.field_71439_g == null) {
      return;
    }
    if (wait > 0) {
      wait--;
      return;
    }
    // The phase is incremented before the switch, so cases 0 and 1 each run exactly once.
    switch (phase++) {
      case 0:
        mc.field_71474_y.field_74350_i = 260;
        mc.field_71474_y.field_74352_v = false;
        Display.setVSyncEnabled(false);
        mc.field_71474_y.field_74319_N = true;
        command(mc, "/gamerule doDaylightCycle false");
        command(mc, "/gamerule doMobSpawning false");
        command(mc, "/weather clear");
        command(mc, "/time set 1000");
        int[] xz = resolve(mc, PLACE);
        command(mc, "/spreadplayers " + xz[0] + " " + xz[1] + " 0 1 false @p");
        wait = 40;
        return;
      case 1:
        command(mc, "/tp @p ~ ~ ~ 135 10");
        buildProfiles();
        queue = new ArrayList<>(PROFILES.entrySet());
        // A comma list of profile names narrows the queue; unknown names are dropped silently.
        if (!ONLY.isEmpty()) {
          queue.clear();
          for (String name : ONLY.trim().split("\\s*,\\s*")) {
            if (PROFILES.containsKey(name)) {
              queue.add(new AbstractMap.SimpleEntry<>(name, PROFILES.get(name)));
            }
          }
        }
        LivingHorizons.LOGGER.info("[bench] at {} render distance {} fancy {} size {}x{}",
            new BlockPos(mc.field_71439_g),
            mc.field_71474_y.field_151451_c,
            mc.field_71474_y.field_74347_j,
            mc.field_71443_c,
            mc.field_71440_d);
        // A long pause before the first profile, which lets the world finish loading around the
        // player.
        wait = 600;
        return;
      default:
        step(mc);
    }
  }

  private static void step(Minecraft mc) {
    if (started == 0L) {
      if (queue.isEmpty()) {
        LivingHorizons.LOGGER.info("[bench] results, fps and cost against the defaults:");
        RESULTS.forEach(r -> LivingHorizons.LOGGER.info("[bench] {}", r));
        LivingHorizons.LOGGER.info("[bench] done");
        mc.func_71400_g();
        return;
      }
      Map.Entry<String, String[]> next = queue.get(0);
      boolean reload = apply(next.getKey(), next.getValue());
      if (reload) {
        mc.field_71438_f.func_72712_a();
      }
      // A change in the sway settings triggers a reload, so 100 extra ticks are added: 160 rather
      // than 60.
      wait = reload ? WARM + 100 : WARM;
      started = -1L;
      return;
    }
    if (started < 0L) {
      frames = 0;
      started = System.nanoTime();
      wait = MEASURE;
      return;
    }
    // Frames per second over the measured span; for example, 1200 frames in 8 s gives 150.0.
    double fps = frames / ((System.nanoTime() - started) / 1.0E9);
    Map.Entry<String, String[]> done = queue.remove(0);
    // Only the exact name "defaults" sets the baseline, so "defaults again" is compared against
    // the first run.
    if (done.getKey().equals("defaults")) {
      baseline = fps;
    }
    // With a baseline of 150 and 135 fps measured, this prints -10.0%.
    String vs = baseline > 0.0 ? String.format("%+.1f%%", (fps / baseline - 1.0) * 100.0) : "";
    String line = String.format("%-18s %7.1f fps  %s", done.getKey(), fps, vs);
    RESULTS.add(line);
    LivingHorizons.LOGGER.info("[bench] {}", line);
    started = 0L;
  }

  /**
   * Profile names list config fields to switch off; a leading "+" switches a field on. The
   * LinkedHashMap keeps insertion order, which is the run order.
   */
  private static void buildProfiles() {
    List<String> all = new ArrayList<>();
    LivingHorizonsConfig def = new LivingHorizonsConfig();
    // Only public boolean fields that are true by default are collected, so "alloff" and the
    // single "-" profiles cover just those.
    for (Field f : LivingHorizonsConfig.class.getFields()) {
      try {
        if (f.getType() == boolean.class && f.getBoolean(def)) {
          all.add(f.getName());
        }
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    PROFILES.put("defaults", new String[0]);
    PROFILES.put("alloff", all.toArray(new String[0]));
    PROFILES.put("-world light", new String[] {
        "sunShading", "contactShadows", "lightShafts", "biomeAtmosphere", "caveFog" });
    PROFILES.put("-sway", new String[] { "plantSway", "leavesSway", "livingWorld" });
    PROFILES.put("-life", new String[] {
        "butterflies", "fireflies", "birds", "waterLife", "airParticles", "desertLife", "coldLife" });
    for (String f : all) {
      PROFILES.put("-" + f, new String[] { f });
    }
    PROFILES.put("+sunShadows", new String[] { "+sunShadows" });
    PROFILES.put("defaults again", new String[0]);
  }

  /**
   * Resets every boolean field to its default, except livingWorldOffered, so profiles never stack.
   * It returns whether the three sway flags changed.
   */
  private static boolean apply(String name, String[] off) {
    LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
    LivingHorizonsConfig def = new LivingHorizonsConfig();
    int before = sway(cfg);
    try {
      for (Field f : LivingHorizonsConfig.class.getFields()) {
        if (f.getType() == boolean.class && !f.getName().equals("livingWorldOffered")) {
          f.set(cfg, f.get(def));
        }
      }
      for (String s : off) {
        boolean on = s.startsWith("+");
        // An unknown field name throws here and is rethrown as IllegalStateException, which stops
        // the bench.
        LivingHorizonsConfig.class.getField(on ? s.substring(1) : s).setBoolean(cfg, on);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    LivingHorizons.LOGGER.info("[bench] profile {}", name);
    return sway(cfg) != before;
  }

  /**
   * Packs the three sway flags into bits 1, 2 and 4, so any single change alters the value.
   */
  private static int sway(LivingHorizonsConfig c) {
    return (c.plantSway ? 1 : 0) | (c.leavesSway ? 2 : 0) | (c.livingWorld ? 4 : 0);
  }

  /**
   * Accepts "x,z" with two integer parts; anything else is taken as a biome id. A fixed Random
   * seed keeps the chosen spot the same across runs, and an unknown biome or a null result gives
   * 0,0.
   */
  private static int[] resolve(Minecraft mc, String place) {
    if (place.contains(",")) {
      String[] p = place.split(",");
      return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
    }
    Biome biome = Biome.field_185377_q.func_82594_a(new ResourceLocation(place));
    BlockPos pos = biome == null ? null : mc.func_71401_C().func_71218_a(0).func_72959_q()
        .func_180630_a(0, 0, 2500, Collections.singletonList(biome), new Random(1234L));
    return pos == null ? new int[] { 0, 0 } : new int[] { pos.func_177958_n(), pos.func_177952_p() };
  }

  private static void command(Minecraft mc, String cmd) {
    mc.field_71439_g.func_71165_d(cmd);
  }
}
