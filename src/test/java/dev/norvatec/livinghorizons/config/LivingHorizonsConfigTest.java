/*
 * Loads the JSON config from a fresh temporary directory and checks what
 * LivingHorizonsConfig.get() holds afterwards. The tests cover clamping bad values, replacing
 * nulls, writing the cleaned values back, keeping settings when the file is broken, and creating a
 * missing file.
 */
package dev.norvatec.livinghorizons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LivingHorizonsConfigTest {
    /**
     * The directory is per test, because the field is an instance field.
     */
    @TempDir
    Path dir;

    private Path write(String json) throws Exception {
        Path file = dir.resolve("livinghorizons.json");
        Files.writeString(file, json);
        return file;
    }

    @Test
    void loadSanitizesAndWritesBack() throws Exception {
        // The bad values are NaN, out-of-range numbers, nulls and an ints-too-high case.
        Path file = write("""
                {"fogStrength": NaN, "caveDarkness": 1.7, "vibrance": -0.2, "cloudHeight": 20,
                 "tuftDistance": 8, "excludedBiomes": null, "swayBlocks": null, "enabled": false}""");
        LivingHorizonsConfig.load(dir);
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // NaN becomes 0.5. 1.7 is clamped down to 1.0 and -0.2 up to 0.0.
        assertEquals(0.5, cfg.fogStrength);
        assertEquals(1.0, cfg.caveDarkness);
        assertEquals(0.0, cfg.vibrance);
        assertEquals(LivingHorizonsConfig.MAX_CLOUD_HEIGHT, cfg.cloudHeight);
        // A tuft distance of 8 is raised to the minimum, and null strings become empty.
        assertEquals(LivingHorizonsConfig.MIN_TUFT_DISTANCE, cfg.tuftDistance);
        assertEquals("", cfg.excludedBiomes);
        assertEquals("", cfg.swayBlocks);
        assertFalse(cfg.enabled);
        // Keys the file lacked keep their defaults and are written back with the clamped values.
        assertEquals(0.6, cfg.gradeStrength);
        var saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(16, saved.get("cloudHeight").getAsInt());
        assertEquals(0.6, saved.get("gradeStrength").getAsDouble());
        assertEquals("", saved.get("excludedBiomes").getAsString());
    }

    @Test
    void lowIntsClampUpAndHighTuftDistanceDown() throws Exception {
        write("{\"cloudHeight\": 1, \"tuftDistance\": 100}");
        LivingHorizonsConfig.load(dir);
        assertEquals(LivingHorizonsConfig.MIN_CLOUD_HEIGHT, LivingHorizonsConfig.get().cloudHeight);
        assertEquals(LivingHorizonsConfig.MAX_TUFT_DISTANCE, LivingHorizonsConfig.get().tuftDistance);
    }

    @Test
    void brokenFileKeepsSettingsAndIsRewritten() throws Exception {
        // A valid load comes first, so the broken file below has settings in memory to keep.
        write("{\"lifeAmount\": 0.25}");
        LivingHorizonsConfig.load(dir);
        Path file = write("{ this is not json");
        LivingHorizonsConfig.load(dir);
        // The unreadable file leaves the 0.25 in place and is replaced by one that holds it.
        assertEquals(0.25, LivingHorizonsConfig.get().lifeAmount);
        assertEquals(0.25, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("lifeAmount").getAsDouble());
    }

    @Test
    void missingFileIsCreatedAndSaveWritesChanges() throws Exception {
        Path sub = dir.resolve("config");
        // The config directory does not exist yet, so load must create it and the file.
        LivingHorizonsConfig.load(sub);
        assertTrue(Files.exists(sub.resolve("livinghorizons.json")));
        LivingHorizonsConfig.get().excludedDimensions = "minecraft:the_end";
        LivingHorizonsConfig.save();
        assertTrue(Files.readString(sub.resolve("livinghorizons.json")).contains("minecraft:the_end"));
    }
}
