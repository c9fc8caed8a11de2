package dev.norvatec.livinghorizons.client;

/** Travelling wind-gust bands across the world. */
public final class Gusts {
    private static final float TAU = (float) (Math.PI * 2.0);

    private Gusts() {}

    /**
     * Gust strength in {@code [0, 1]} at a world position: two travelling wave
     * fronts sharpened by smoothstep, strongest where they cross and 0 in the
     * troughs.
     */
    public static float band(double x, double z, float time) {
        // The base wave repeats every 128 blocks along each axis.
        float ax = TAU * (float) (x / 128.0);
        float az = TAU * (float) (z / 128.0);
        float a = 0.5f + 0.5f * (float) Math.sin(2.0f * ax + az - 0.5497787f * time);
        float b = 0.5f + 0.5f * (float) Math.sin(3.0f * ax + 2.0f * az - 0.7853982f * time + 1.7f);
        // Where both fronts peak, the weights sum to 1.25, so the band is capped at 1.
        return Math.min(1.0f, 0.75f * smoothstep(0.55f, 0.95f, a) + 0.50f * smoothstep(0.70f, 0.98f, b));
    }

    private static float smoothstep(float edge0, float edge1, float v) {
        float t = Math.max(0.0f, Math.min(1.0f, (v - edge0) / (edge1 - edge0)));
        return t * t * (3.0f - 2.0f * t);
    }
}
