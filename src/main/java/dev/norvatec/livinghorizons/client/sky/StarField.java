package dev.norvatec.livinghorizons.client.sky;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The sky itself. Two fixed fields: the twinkling stars, and the milky way band.
 */
final class StarField {
    /** the sky is a sphere of this radius */
    private static final float RADIUS = 100.0f;

    /**
     * The number of specks kept; rejected draws do not count toward it.
     */
    private static final int MILKY_WAY_SPECKS = 3_000;

    /** corners of one star square, then its (speed, phase) */
    private static final float[] TWINKLERS = twinklers();
    /**
     * Twelve corner floats (four corners of x, y, z), then speed and phase.
     */
    private static final int TWINKLER_STRIDE = 14;

    /** the milky way: corners of one speck, then its colour and alpha */
    private static final float[] SPECKS = milkyWay();
    /**
     * Twelve corner floats, then r, g, b and alpha.
     */
    private static final int SPECK_STRIDE = 16;

    /** reused each frame; single threaded, and every vector is copied out through the sink */
    private static final Quaternionf SKY = new Quaternionf();
    /**
     * Shared scratch state for corner(), so build must only run on one thread.
     */
    private static final Vector3f V = new Vector3f();

    private StarField() {
    }

    // ---- generated once, from fixed seeds -----------------------------------------------

    /**
     * The twinkling stars: random directions on the sphere, each a small rotated square, of
     * which about a third are kept.
     * <p>
     * Stored as the four corners followed by the pulse speed and phase.
     */
    private static float[] twinklers() {
        RandomSource random = RandomSource.create(10_842L);
        RandomSource pace = RandomSource.create(31_262L);
        // Room for 1500 candidates; only the kept stars survive the final copy.
        float[] out = new float[TWINKLER_STRIDE * 1500];
        int n = 0;
        for (int i = 0; i < out.length / TWINKLER_STRIDE; i++) {
            float x = random.nextFloat() * 2 - 1;
            float y = random.nextFloat() * 2 - 1;
            float z = random.nextFloat() * 2 - 1;
            float size = 0.15f + random.nextFloat() * 0.10f;
            float d = x * x + y * y + z * z;
            // Rejection sampling inside the unit ball keeps directions uniform; dropping d below
            // about 0.1 squared keeps normalize away from near zero vectors.
            if (d <= 0.010000001f || d >= 1.0f) {
                continue;
            }
            Vector3f centre = new Vector3f(x, y, z).normalize(RADIUS);
            float roll = (float) (random.nextDouble() * Mth.PI * 2);
            Quaternionf facing = new Quaternionf().rotateTo(new Vector3f(0, 0, -1), centre).rotateZ(roll);
            float[][] corners = {{size, -size}, {size, size}, {-size, size}, {-size, -size}};
            // A separate generator, so the twinkle choice never shifts the position sequence drawn
            // from random.
            boolean twinkles = pace.nextFloat() < 0.33f;
            for (int c = 0; c < 4; c++) {
                Vector3f corner = new Vector3f(corners[c][0], corners[c][1], 0).rotate(facing).add(centre);
                // Corners are computed for every candidate but stored only for kept stars.
                if (twinkles) {
                    out[n + c * 3] = corner.x;
                    out[n + c * 3 + 1] = corner.y;
                    out[n + c * 3 + 2] = corner.z;
                }
            }
            if (twinkles) {
                // Speed is 0.6 to 2.2 radians per second; phase is 0 to 2 pi.
                out[n + 12] = 0.6f + pace.nextFloat() * 1.6f;
                out[n + 13] = pace.nextFloat() * (float) (Math.PI * 2);
                n += TWINKLER_STRIDE;
            }
        }
        // Trimmed to the kept stars, so the length is always a multiple of the stride.
        return Arrays.copyOf(out, n);
    }

    /**
     * The band. Density is modulated along it so it has dark rifts and bright stretches.
     */
    private static float[] milkyWay() {
        RandomSource random = RandomSource.create(27_162L);

        // the band's plane, placed in the sky frame where it sits at midnight
        Quaternionf midnight = skyRotation(0.5f, new Quaternionf());
        // The tilted normal is taken back through the midnight rotation, so the band lands where
        // intended at timeOfDay 0.5.
        Vector3f normal = midnight.conjugate(new Quaternionf())
                .transform(new Vector3f(1, 0, 0.35f).normalize());
        // u and v span the band's plane; the cross with z is nondegenerate because the normal is
        // not parallel to z.
        Vector3f u = new Vector3f(normal).cross(0, 0, 1).normalize();
        Vector3f v = new Vector3f(normal).cross(u).normalize();

        float[] out = new float[SPECK_STRIDE * MILKY_WAY_SPECKS];
        int n = 0;
        // Rejected draws do not advance n, so the loop always ends full.
        while (n < out.length) {
            float along = random.nextFloat() * (float) (Math.PI * 2);
            // Density stays in 0.35 to 1.0: the first factor is 0 to 1 and the second is 0.2 to 1.
            float density = 0.35f + 0.65f * (0.5f + 0.5f * Mth.sin(along * 2f + 1.3f))
                    * (0.6f + 0.4f * Mth.sin(along * 5f));
            // Keeps a draw with probability equal to its density.
            if (random.nextFloat() > density) {
                continue;
            }
            // The Gaussian spread runs from 4 degrees at density 0 to 10 degrees at density 1.
            float width = (4f + 6f * density) * Mth.DEG_TO_RAD;
            float across = (float) random.nextGaussian() * width;
            // In dense stretches, 70% of specks near the centre line are dropped, which leaves a
            // dark rift.
            if (density > 0.7f && Math.abs(across) < width * 0.18f && random.nextFloat() < 0.7f) {
                continue;
            }
            // Takes the point on the band's great circle at angle along, then tilts it toward the
            // normal by across.
            Vector3f dir = new Vector3f(u).mul(Mth.cos(along)).add(new Vector3f(v).mul(Mth.sin(along)))
                    .mul(Mth.cos(across)).add(new Vector3f(normal).mul(Mth.sin(across))).normalize();
            Vector3f centre = new Vector3f(dir).mul(RADIUS);
            // Switches the helper axis near the poles so the cross product never collapses.
            Vector3f side = new Vector3f(dir).cross(
                    Math.abs(dir.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0)).normalize();
            Vector3f up = new Vector3f(dir).cross(side).normalize();
            // The half size runs from 0.08 to 0.15.
            float half = 0.08f + random.nextFloat() * 0.07f;
            side.mul(half);
            up.mul(half);
            float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
            for (int c = 0; c < 4; c++) {
                out[n + c * 3] = centre.x + side.x * corners[c][0] + up.x * corners[c][1];
                out[n + c * 3 + 1] = centre.y + side.y * corners[c][0] + up.y * corners[c][1];
                out[n + c * 3 + 2] = centre.z + side.z * corners[c][0] + up.z * corners[c][1];
            }
            // most are a blue grey, a few are warm
            boolean warm = random.nextFloat() < 0.15f;
            out[n + 12] = warm ? 1.0f : 0.78f;
            out[n + 13] = warm ? 0.9f : 0.84f;
            out[n + 14] = warm ? 0.75f : 1.0f;
            // Base alpha is 0.3 to 0.75, dimmed to 60% where density is lowest.
            out[n + 15] = (0.3f + random.nextFloat() * 0.45f) * (0.6f + 0.4f * density);
            n += SPECK_STRIDE;
        }
        return out;
    }

    // ---- per frame ----------------------------------------------------------------------

    private static Quaternionf skyRotation(float timeOfDay, Quaternionf dest) {
        return dest.rotationY(-Mth.HALF_PI).rotateX(timeOfDay * Mth.TWO_PI);
    }

    /** game time to the celestial angle this client is working with */
    static float timeOfDay(long dayTime) {
        // Shifted a quarter day: dayTime 6000 gives 0, and 18000 gives c 0.5, eased 0.5, so a
        // result of 0.5.
        double c = Mth.frac(dayTime / 24000.0 - 0.25);
        double eased = 0.5 - Math.cos(c * Math.PI) / 2.0;
        return (float) (c * 2.0 + eased) / 3.0f;
    }

    /** zero by day, fades in after dusk and out before dawn */
    static float starBrightness(float timeOfDay) {
        // At timeOfDay 0.5 the cosine is -1, the value clamps to 1, and the result is 0.5. At 0 it
        // clamps to 0.
        float f = Mth.clamp(1.0f - (Mth.cos(timeOfDay * Mth.TWO_PI) * 2.0f + 0.25f), 0.0f, 1.0f);
        return f * f * 0.5f;
    }

    static void build(NightSky.Sink sink, float timeOfDay, float brightness, float seconds,
            boolean twinkle, boolean milkyWay) {
        // Must be set before any corner() call in this frame.
        skyRotation(timeOfDay, SKY);

        if (milkyWay) {
            // Doubled, so the band reaches full alpha at the 0.5 peak brightness.
            float glow = brightness * 2.0f;
            for (int i = 0; i < SPECKS.length; i += SPECK_STRIDE) {
                float a = SPECKS[i + 15] * glow;
                for (int c = 0; c < 4; c++) {
                    corner(sink, SPECKS, i + c * 3, SPECKS[i + 12], SPECKS[i + 13], SPECKS[i + 14], a);
                }
            }
        }

        if (twinkle) {
            for (int i = 0; i < TWINKLERS.length; i += TWINKLER_STRIDE) {
                // The negative half of each cycle is skipped, so a star is invisible half the
                // time.
                float pulse = Mth.sin(seconds * TWINKLERS[i + 12] + TWINKLERS[i + 13]);
                if (pulse <= 0.0f) {
                    continue;
                }
                // cubed, so each star flashes briefly and stays dim most of its cycle
                float a = pulse * pulse * pulse * brightness * 1.4f;
                for (int c = 0; c < 4; c++) {
                    corner(sink, TWINKLERS, i + c * 3, 1.0f, 1.0f, 1.0f, a);
                }
            }
        }
    }

    /**
     * Rotates one stored corner into the current sky orientation and emits it.
     */
    private static void corner(NightSky.Sink sink, float[] data, int at, float r, float g, float b, float a) {
        SKY.transform(V.set(data[at], data[at + 1], data[at + 2]));
        sink.vertex(V.x, V.y, V.z, r, g, b, a);
    }
}
