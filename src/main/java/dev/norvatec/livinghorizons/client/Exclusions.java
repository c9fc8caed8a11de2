package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;

/**
 * The exclusion settings: which biomes and dimensions the whole mod stands
 * down from. Parsed from the config strings (once per change, in the
 * client tick), lower-cased; entries without a namespace default to
 * minecraft, and a trailing {@code *} matches a prefix
 * (for example {@code twilightforest:*}).
 *
 * <p>A change of the biome state only counts once it has held for
 * {@link #BIOME_HOLD} ticks, so brief crossings of a biome border do not
 * toggle the mod back and forth.
 */
public final class Exclusions {
    private Exclusions() {
    }

    /**
     * Ticks a new biome state must persist before it is taken over.
     */
    private static final int BIOME_HOLD = 20;

    /**
     * Whether the mod stands down right now, because of the dimension or the
     * (held) biome state, or because the mod is off.
     */
    private static boolean active;
    private static boolean dimension;
    private static boolean inBiome;

    /**
     * Consecutive ticks the raw biome state has disagreed with {@link #inBiome}.
     */
    private static int biomeTicks;

    private static String biomesText = "";
    private static String dimensionsText = "";
    private static String[] biomes = new String[0];
    private static String[] dimensions = new String[0];

    public static boolean active() {
        return active;
    }

    public static boolean dimension() {
        return dimension;
    }

    /**
     * Called from the client tick. Dimensions apply at once; biomes only
     * after they have held for BIOME_HOLD ticks (see class doc).
     */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (!cfg.excludedBiomes.equals(biomesText)) {
            biomesText = cfg.excludedBiomes;
            biomes = parse(biomesText);
        }
        if (!cfg.excludedDimensions.equals(dimensionsText)) {
            dimensionsText = cfg.excludedDimensions;
            dimensions = parse(dimensionsText);
        }
        if (!cfg.enabled) {
            // The mod is off: "active" here means "the original renderer is in
            // charge", which is true, so nothing downstream needs to know.
            dimension = true;
            active = true;
            return;
        }
        if (level == null || (biomes.length == 0 && dimensions.length == 0)) {
            inBiome = false;
            dimension = false;
            active = false;
            biomeTicks = 0;
            return;
        }
        dimension = matches(dimensions, id(level.dimension()));
        boolean biomeNow = false;
        if (biomes.length > 0) {
            // Only sampled when some biome rule exists.
            BlockPos pos = BlockPos.containing(mc.gameRenderer.mainCamera().position());
            Optional<String> biome = level.getBiome(pos).unwrapKey().map(Exclusions::id);
            biomeNow = biome.isPresent() && matches(biomes, biome.get());
        }
        // A change of state must hold for BIOME_HOLD ticks before it is
        // believed; a blip in either direction resets the count.
        biomeTicks = (biomeNow == inBiome) ? 0 : biomeTicks + 1;
        if (biomeTicks >= BIOME_HOLD) {
            inBiome = biomeNow;
            biomeTicks = 0;
        }
        active = dimension || inBiome;
    }

    private static String id(ResourceKey<?> key) {
        return key.identifier().toString();
    }

    private static boolean matches(String[] patterns, String id) {
        for (String pattern : patterns) {
            if (pattern.endsWith("*") ? id.startsWith(pattern.substring(0, pattern.length() - 1)) : id.equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    static String[] parse(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).replace('\uff1a', ':').split("[,\\s]+"))
                .filter(s -> !s.isEmpty())
                .map(s -> (s.indexOf(':') < 0 && !s.equals("*")) ? "minecraft:" + s : s)
                .toArray(String[]::new);
    }
}
