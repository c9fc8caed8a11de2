package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

/** Breaks up flat grass and foliage colour into sunlit and shaded patches. */
public final class GroundTint {
    private GroundTint() {}

    /** Grass colour with the patch variation applied; unchanged when disabled. */
    public static int grass(int rgb, int x, int z) {
        double strength = LivingHorizonsConfig.get().enabled ? LivingHorizonsConfig.get().groundVariation : 0.0;
        return strength <= 0.0 ? rgb : apply(rgb, patch(x, z), (float) strength);
    }

    /** Foliage colour with a weaker, offset patch variation applied; unchanged when disabled. */
    public static int foliage(int rgb, int x, int z) {
        double strength = LivingHorizonsConfig.get().enabled ? LivingHorizonsConfig.get().groundVariation : 0.0;
        // Offsetting the sample position keeps foliage patches from lining up with the grass
        // patches on the same block. The 0.6 factor makes foliage vary less than grass.
        return strength <= 0.0 ? rgb : apply(rgb, patch(x + 977, z - 613), (float) strength * 0.6f);
    }

    /**
     * Smoothed value noise in {@code [-1, 1]}: broad sunlit and shaded patches,
     * with finer breakup layered on top.
     */
    static float patch(int x, int z) {
        float broad = noise(x / 34.0f, z / 34.0f, 0);
        float fine = noise(x / 11.0f, z / 11.0f, 1);
        // Both noise layers lie in [0, 1], so the blend does too. Centring it and scaling by 3.2
        // saturates the result at ±1 once the blend passes 0.5 ± 0.3125. For example, a blend of
        // 0.6 gives 0.32.
        return Math.max(-1.0f, Math.min(1.0f, (broad * 0.7f + fine * 0.3f - 0.5f) * 3.2f));
    }

    private static int apply(int rgb, float t, float strength) {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        // Sunlit ground leans warm and bright; shade cools and darkens.
        float k = t * strength;
        if (k > 0.0f) {
            r *= 1.0f + 0.50f * k;
            g *= 1.0f + 0.20f * k;
            b *= 1.0f - 0.30f * k;
        } else {
            r *= 1.0f + 0.42f * k;
            g *= 1.0f + 0.20f * k;
            b *= 1.0f + 0.08f * k;
        }
        // The input's alpha byte is kept as it is. Channels pushed past 1.0 by the sunlit boost
        // clamp to 255 instead of spilling into the next byte.
        return (rgb & 0xFF000000) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255.0f)));
    }

    /** Smoothstep-interpolated value noise in {@code [0, 1]} with stable per-cell hashes. */
    private static float noise(float x, float z, int seed) {
        // Math.floor rather than a cast, so negative coordinates fall into the correct cell.
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        float fx = x - ix;
        float fz = z - iz;
        fx = fx * fx * (3.0f - 2.0f * fx);
        fz = fz * fz * (3.0f - 2.0f * fz);
        float a = hash(ix, iz, seed);
        float b = hash(ix + 1, iz, seed);
        float c = hash(ix, iz + 1, seed);
        float d = hash(ix + 1, iz + 1, seed);
        // Bilinear blend of the four corner hashes with smoothstep weights. The result cannot
        // leave the range of the corners, [0, 1].
        return a + (b - a) * fx + (c + (d - c) * fx - (a + (b - a) * fx)) * fz;
    }

    private static float hash(int x, int z, int seed) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ seed * 1609587929392839161L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B5L;
        h ^= h >>> 29;
        // The low 24 bits divided by 2^24 - 1 map the hash onto [0, 1] inclusive.
        return (h & 0xFFFFFF) / 16777215.0f;
    }
}
