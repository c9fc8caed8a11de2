package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.config.Preset;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings run against their own internal test
 * ({@code -Dlivinghorizons.devConfig=true}): every option is flipped, saved
 * and loaded back, out-of-range numbers in the file must be clamped, broken
 * files must leave the settings alone and be replaced, and the presets check
 * out. Restores the settings file afterwards; logs tagged
 * {@code LHTEST config}.
 *
 * <p>Options are discovered reflectively and filled with new values by type,
 * so an option missed in save, load or a preset gets caught here. An option
 * of an unknown type is reported as a failure.
 */
public final class DevConfigCheck {
    private DevConfigCheck() {
    }

    private static final List<String> failures = new ArrayList<>();
    private static int checks;

    public static void run(Path configDir) {
        if (!Boolean.getBoolean("livinghorizons.devConfig")) return;
        Path file = configDir.resolve("livinghorizons.json");
        byte[] original = null;
        try {
            original = Files.exists(file) ? Files.readAllBytes(file) : null;
            defaults();
            roundTrip(configDir);
            outOfRange(configDir, file);
            broken(configDir, file);
            partial(configDir, file);
            presets();
        } catch (Throwable t) {
            failures.add("the check itself threw " + t);
        }
        // Leave things as they were found.
        try {
            if (original != null) Files.write(file, original);
            else {
                Files.deleteIfExists(file);
                write(file, "{}");
            }
            LivingHorizonsConfig.load(configDir);
        } catch (Throwable t) {
            failures.add("could not put the settings file back: " + t);
        }
        for (String failure : failures) LivingHorizons.LOGGER.error("LHTEST config FAIL: " + failure);
        LivingHorizons.LOGGER.info("LHTEST config: " + checks + " checks, " + failures.size() + " failed");
    }

    private static void check(boolean ok, String what) {
        checks++;
        if (!ok) failures.add(what);
    }

    /** The options themselves: every public non-static, non-final field is one option. */
    private static List<Field> options() {
        List<Field> fields = new ArrayList<>();
        for (Field field : LivingHorizonsConfig.class.getFields()) {
            int m = field.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isFinal(m)) fields.add(field);
        }
        return fields;
    }

    /** Writes the text as UTF-8. */
    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void defaults() {
        LivingHorizonsConfig fresh = new LivingHorizonsConfig();
        check(fresh.enabled, "the mod is not on by default");
        check(!fresh.sunShadows, "sun shadows are not off by default");
        check(!fresh.cloudShadows, "cloud shadows are not off by default");
        check(options().size() > 60, "only " + options().size() + " options found");
    }

    /**
     * Every option flipped (booleans swap, numbers move to another value),
     * saved, loaded back: each must read back as exactly what was set.
     */
    private static void roundTrip(Path configDir) throws Exception {
        LivingHorizonsConfig config = LivingHorizonsConfig.get();
        Map<Field, Object> expected = new LinkedHashMap<>();
        for (Field field : options()) {
            Object value = field.get(config);
            Object changed;
            if (value instanceof Boolean b) changed = !b;
            else if (value instanceof Double) changed = ((Double) value) == 0.37D ? 0.61D : 0.37D;
            // cloudHeight only takes 4..16; the other int options take 40 and 32.
            else if (value instanceof Integer i) changed = field.getName().equals("cloudHeight") ? (i == 8 ? 12 : 8) : (i == 40 ? 32 : 40);
            else if (value instanceof String) changed = "minecraft:desert, minecraft:the_end";
            else {
                failures.add("option " + field.getName() + " has a type the check does not know: "
                        + field.getType().getSimpleName());
                continue;
            }
            field.set(config, changed);
            expected.put(field, changed);
        }
        LivingHorizonsConfig.save();
        LivingHorizonsConfig.load(configDir);
        LivingHorizonsConfig loaded = LivingHorizonsConfig.get();
        check(loaded != config, "loading the file did not replace the settings");
        for (Map.Entry<Field, Object> entry : expected.entrySet()) {
            Object got = entry.getKey().get(loaded);
            check(entry.getValue().equals(got),
                    "option " + entry.getKey().getName() + " was saved as " + entry.getValue()
                            + " and came back as " + got);
        }
    }

    /**
     * A hand-edited file with every decimal option and tuftDistance far out of
     * range must load clamped back into range. Done twice — far too high and
     * far too low — because a clamp to only one side would pass a half check.
     */
    private static void outOfRange(Path configDir, Path file) throws Exception {
        for (String wild : new String[] {"7.5", "-3.0"}) {
            StringBuilder json = new StringBuilder("{");
            for (Field field : options()) {
                if (field.getType() != double.class) continue;
                json.append('"').append(field.getName()).append("\": ").append(wild).append(',');
            }
            json.append("\"tuftDistance\": ").append(wild.startsWith("-") ? "-500" : "5000").append('}');
            write(file, json.toString());
            LivingHorizonsConfig.load(configDir);
            LivingHorizonsConfig loaded = LivingHorizonsConfig.get();
            for (Field field : options()) {
                if (field.getType() != double.class) continue;
                double value = field.getDouble(loaded);
                check(value >= 0.0D && value <= 1.0D,
                        "option " + field.getName() + " set to " + wild + " in the file was read as " + value);
            }
            check(loaded.tuftDistance >= 16 && loaded.tuftDistance <= 64,
                    "tuftDistance out of range in the file was read as " + loaded.tuftDistance);
        }
    }

    /**
     * Broken settings files: loading must not throw, must keep the current
     * settings and must put a valid file in place.
     */
    private static void broken(Path configDir, Path file) throws Exception {
        for (String text : new String[] {"", "", "", "[1, 2, 3]", ""}) {
            LivingHorizonsConfig before = LivingHorizonsConfig.get();
            write(file, text);
            try {
                LivingHorizonsConfig.load(configDir);
            } catch (Throwable t) {
                failures.add("a broken settings file (" + text.replace('\0', '?').replace('\u0001', '?') + ") threw " + t);
                continue;
            }
            check(LivingHorizonsConfig.get() != null, "a broken settings file left no settings");
            check(LivingHorizonsConfig.get() == before, "a broken settings file replaced the settings");
            String now = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
            check(now.startsWith("{") && now.endsWith("}") && now.contains("\"enabled\""),
                    "a broken settings file was not replaced by a good one");
        }
    }

    /**
     * A file naming only some options: named options apply, everything else
     * takes its default, and entries for unknown options are ignored.
     */
    private static void partial(Path configDir, Path file) throws Exception {
        write(file, "{\"sunShadows\": true, \"noSuchOption\": 5, "
                + "\"anotherOne\": {\"a\": [1, 2]}, \"vignetteStrength\": 0.25}");
        LivingHorizonsConfig.load(configDir);
        LivingHorizonsConfig loaded = LivingHorizonsConfig.get();
        LivingHorizonsConfig fresh = new LivingHorizonsConfig();
        check(loaded.sunShadows, "sunShadows named in the file was not read");
        check(loaded.vignetteStrength == 0.25, "vignetteStrength named in the file was read as "
                + loaded.vignetteStrength);
        for (Field field : options()) {
            String name = field.getName();
            if (name.equals("sunShadows") || name.equals("vignetteStrength")) continue;
            Object got = field.get(loaded);
            Object want = field.get(fresh);
            check(want == null ? got == null : want.equals(got),
                    "option " + name + " missing from the file was read as " + got
                            + ", not its default " + want);
        }
    }

    /**
     * The presets: each must leave options it does not own alone and be
     * recognised after applying, a change by hand must stop it matching, and
     * the balanced preset must leave every option at its default.
     */
    private static void presets() throws Exception {
        for (Preset preset : Preset.values()) {
            LivingHorizonsConfig config = new LivingHorizonsConfig();
            // Something the preset does not own and something it must overwrite.
            config.vignetteStrength = 0.123D;
            config.enabled = false;
            config.excludedBiomes = "minecraft:plains";
            config.sunShadows = preset != Preset.MAXIMUM;
            config.lifeAmount = 0.999D;
            preset.apply(config);
            check(Preset.matching(config) == preset,
                    "after applying " + preset.key + " the settings match " + Preset.matching(config));
            check(config.vignetteStrength == 0.123D && !config.enabled
                            && config.excludedBiomes.equals("minecraft:plains"),
                    "preset " + preset.key + " changed an option that is not its to change");
            check(config.lifeAmount != 0.999D, "preset " + preset.key + " did not set lifeAmount");
            // One option by hand and the preset must no longer match.
            config.sunShading = !config.sunShading;
            check(Preset.matching(config) != preset,
                    "settings changed by hand still count as preset " + preset.key);
        }
        // The minimum preset leaves no costly effect on.
        LivingHorizonsConfig minimum = new LivingHorizonsConfig();
        minimum.sunShadows = true;
        Preset.MINIMUM.apply(minimum);
        check(!minimum.sunShadows && !minimum.sunShading && !minimum.lightShafts && !minimum.pebbles,
                "the minimum preset left a costly effect on");
        // The balanced preset is the defaults, so choosing it changes nothing.
        LivingHorizonsConfig balanced = new LivingHorizonsConfig();
        Preset.BALANCED.apply(balanced);
        for (Field field : options()) {
            Object got = field.get(balanced);
            Object want = field.get(new LivingHorizonsConfig());
            check(want == null ? got == null : want.equals(got),
                    "the balanced preset set " + field.getName() + "" + got
                            + ", not its default " + want);
        }
        // The maximum preset turns every boolean option on, except livingWorldOffered.
        LivingHorizonsConfig maximum = new LivingHorizonsConfig();
        Preset.MAXIMUM.apply(maximum);
        for (Field field : options()) {
            if (field.getType() == boolean.class && !field.getName().equals("livingWorldOffered")) {
                check(field.getBoolean(maximum),
                        "the maximum preset leaves " + field.getName() + " off");
            }
        }
    }
}
