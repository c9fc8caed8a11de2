/*
 * Drives three night-sky effects from static state: tick runs once per client tick to age meteors
 * and maybe spawn one, visible tells the caller whether a frame needs drawing, and build sends
 * every vertex for stars, aurora curtains and meteors to a Sink, four vertices per quad. Per-night
 * choices such as aurora strength, curtain placement and meteor showers come from hash01 of
 * nightIndex, so they stay fixed for a whole night and change the next. Meteors are the only state
 * kept between frames, and clear drops them.
 */
package dev.norvatec.livinghorizons.client.sky;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.sway.SwayMarker;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;

import org.joml.Vector3f;

/**
 * Night sky effects: stars, auroras and shooting stars, emitted as sky-sphere vertices.
 */
public final class NightSky {
    /** Radius of the sky sphere the effects are placed on. */
    private static final float RADIUS = 100.0F;

    /**
     * tick checks this cap before spawning, so no more than four meteors exist at once.
     */
    private static final int MAX_METEORS = 4;

    /**
     * Written only by tick and clear, and read by build and visible; a meteor's age changes only
     * here, one step per tick.
     */
    private static final List<Meteor> METEORS = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Read once when the class loads. When set, aurora appears every night, meteors spawn far more
     * often, and they enter within about 34 degrees either side of -z at lower elevations.
     */
    private static final boolean DEV = Boolean.getBoolean("livinghorizons.devNight");

    private NightSky() {}

    /** Drops all active meteors. */
    public static void clear() {
        METEORS.clear();
    }

    public static String debug() {
        return "meteors=" + METEORS.size();
    }

    /** Ages meteors and occasionally spawns a new one on clear nights. */
    public static void tick(final Minecraft mc) {
        final ClientLevel level = mc.level;
        // In dimensions without a day cycle, leftover meteors are dropped so they cannot reappear
        // on return.
        if (level == null || !hasNight(level)) {
            METEORS.clear();
            return;
        }
        // Uses partialTick 0 because spawning is decided per whole tick.
        final float night = night(clock(level), 0.0F);
        final float clear = (1.0F - level.getRainLevel(1.0F)) * (1.0F - Atmosphere.snowstorm(1.0F));

        // Pre-increment means a meteor with life 12 is removed on its 12th tick. Ageing happens
        // before the spawn checks, so existing meteors finish even once weather or daylight blocks
        // new ones.
        METEORS.removeIf(m -> ++m.age >= m.life);

        // Spawning needs deep night (weight above 0.6) and nearly no rain or snowstorm (clear
        // above 0.8).
        if (!LivingHorizonsConfig.get().shootingStars || night <= 0.6F || clear <= 0.8F) {
            return;
        }
        if (METEORS.size() >= MAX_METEORS) {
            return;
        }
        // Some nights are meteor showers with a higher spawn rate.
        final boolean shower = hash01(nightIndex(level), 0x5EED) < 0.12F;
        // Per-tick spawn odds: 0.002 is about one meteor per 500 ticks, 0.0125 on shower nights
        // about one per 80, and 0.04 in dev mode.
        final float chance = DEV ? 0.04F : shower ? 0.0125F : 0.002F;
        if (RANDOM.nextFloat() < chance) {
            METEORS.add(new Meteor(RANDOM));
        }
    }

    /** Whether anything of the night sky needs drawing this frame. */
    public static boolean visible(final float partialTick) {
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        // Nothing is drawn with the camera in a fluid, while an exclusion or shader pack is
        // active, or in dimensions without a day cycle.
        if (level == null || !hasNight(level)
                || Exclusions.active() || SwayMarker.shaderPackActive
                || mc.gameRenderer.mainCamera().getFluidInCamera() != FogType.NONE) {
            return false;
        }
        // The 0.003 thresholds match those in build, so visible is true only when build would emit
        // something.
        return aurora(level, partialTick) > 0.003F || !METEORS.isEmpty()
                || stars(level, partialTick) > 0.003F;
    }

    /** Star brightness for the time of day, dimmed by rain. */
    private static float stars(final ClientLevel level, final float partialTick) {
        final LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (!cfg.twinklingStars && !cfg.milkyWay) {
            return 0.0F;
        }
        // Rain dims stars linearly: a rain level of 0.5 halves them.
        return StarField.starBrightness(StarField.timeOfDay(clock(level)))
                * (1.0F - level.getRainLevel(partialTick));
    }

    /**
     * Emits stars, then aurora, then meteors; each group of four consecutive vertices forms one
     * quad.
     */
    public static void build(final Sink sink, final float partialTick) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Seconds of game time, wrapped every 1,200,000 ticks so the float stays small enough for
        // the sine arguments below to remain smooth.
        final float time = (level.getGameTime() % 1200000L + partialTick) / 20.0F;

        final float stars = stars(level, partialTick);
        if (stars > 0.003F) {
            final LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
            StarField.build(sink, StarField.timeOfDay(clock(level)), stars, time,
                    cfg.twinklingStars, cfg.milkyWay);
        }

        final float aurora = aurora(level, partialTick);
        if (aurora > 0.003F) {
            buildAurora(sink, aurora, time, nightIndex(level));
        }

        // Same weather factor as in tick, but interpolated with partialTick for smooth fading.
        final float clear = (1.0F - level.getRainLevel(partialTick)) * (1.0F - Atmosphere.snowstorm(partialTick));
        for (final Meteor meteor : METEORS) {
            meteor.build(sink, partialTick, clear);
        }
    }

    private static float aurora(final ClientLevel level, final float partialTick) {
        if (!LivingHorizonsConfig.get().aurora) {
            return 0.0F;
        }
        final float cold = Atmosphere.cold(partialTick);
        if (cold <= 0.0F) {
            return 0.0F;
        }
        // Aurora intensity is the product of cold, night weight, squared clearness and a per-night
        // strength; any zero factor removes it.
        final int index = nightIndex(level);
        // Whether there is an aurora, and how strong, is decided once per night.
        final float tonight = hash01(index, 0xA0A0);
        // A night whose hash is below 0.25, such as 0.2, has no aurora at all.
        if (tonight < 0.25F && !DEV) {
            return 0.0F;
        }
        // Per-night strength ranges from 0.55 to 1.0.
        final float strength = 0.55F + 0.45F * hash01(index, 0xB0B0);
        final float clear = (1.0F - level.getRainLevel(partialTick)) * (1.0F - Atmosphere.snowstorm(partialTick));
        // Clearness is squared so weather fades the aurora faster: half-clear skies give a quarter
        // of the intensity.
        return cold * night(clock(level), partialTick) * clear * clear * strength;
    }

    // Curtain rows from bottom to top: height fraction, colour and alpha.
    private static final float[] ROW_HEIGHT = {-0.06F, 0.0F, 0.35F, 0.75F, 1.0F};
    private static final float[][] ROW_COLOR = {
        {0.30F, 1.00F, 0.55F}, // faded base
        {0.30F, 1.00F, 0.55F},
        {0.20F, 0.90F, 0.65F}, // green body
        {0.55F, 0.30F, 0.85F}, // magenta tips
        {0.55F, 0.30F, 0.85F},
    };
    /**
     * Multiplies each vertex's glow; the zero alpha on the first and last rows makes the bottom
     * and top edges fade out.
     */
    private static final float[] ROW_ALPHA = {0.0F, 1.0F, 0.5F, 0.16F, 0.0F};

    /**
     * Three curtains, each a strip of folding, pulsing quads spread across part of the sky.
     */
    private static void buildAurora(final Sink sink, final float strength, final float time, final int night) {
        // 48 segments give 49 sample columns; the arrays are refilled for each curtain.
        final int segments = 48;
        final float[] az = new float[segments + 1];
        final float[] base = new float[segments + 1];
        final float[] height = new float[segments + 1];
        final float[] glow = new float[segments + 1];
        // Moves all three curtains together by up to 20 degrees either way each night.
        final float shift = (hash01(night, 0xC0C0) - 0.5F) * 40.0F;

        for (int c = 0; c < 3; c++) {
            // Curtain centres sit at -40, 2 and 44 degrees of azimuth before the shift.
            final float centre = (-40.0F + c * 42.0F + shift) * Mth.DEG_TO_RAD;
            // Each curtain spans 55 to 80 degrees; the salts c * 7 + 1 and c * 7 + 2 keep
            // per-curtain hashes apart.
            final float span = (55.0F + 25.0F * hash01(night, c * 7 + 1)) * Mth.DEG_TO_RAD;
            final float elevation = (13.0F + c * 4.0F) * Mth.DEG_TO_RAD;
            final float tall = (20.0F + 10.0F * hash01(night, c * 7 + 2)) * Mth.DEG_TO_RAD;
            // Slow brightness pulse between 0.4 and 1.0, offset per curtain.
            final float pulse = 0.7F + 0.3F * Mth.sin(time * 0.07F + c * 1.7F);

            for (int s = 0; s <= segments; s++) {
                final float u = s / (float) segments;
                // Folds along the curtain, and the rays streaming up it.
                final float fold = 4.0F * Mth.sin(u * 7.0F + time * 0.13F + c)
                                 + 2.0F * Mth.sin(u * 15.0F - time * 0.21F + c * 3.0F);
                az[s] = centre + (u - 0.5F) * span + fold * Mth.DEG_TO_RAD;
                base[s] = elevation + 3.0F * Mth.DEG_TO_RAD * Mth.sin(u * 3.0F + time * 0.05F + c * 2.0F);
                final float rays = 0.5F + 0.5F * (0.5F * Mth.sin(u * 40.0F + time * 0.9F + c)
                                                + 0.3F * Mth.sin(u * 93.0F - time * 1.7F + c * 5.0F)
                                                + 0.2F * Mth.sin(u * 11.0F + time * 0.30F));
                // The three ray weights sum to 1, so rays lies in [0, 1] and height ranges from
                // 0.75 to 1.25 times tall.
                height[s] = tall * (0.75F + 0.5F * rays);
                // Fades the curtain out towards its ends.
                final float ends = (float) Math.pow(Math.max(0.0F, Mth.sin(Mth.PI * u)), 0.7);
                // ends is zero at both ends of the strip, so each curtain fades out instead of
                // cutting off.
                glow[s] = strength * pulse * ends * (0.35F + 0.65F * rays) * 0.6F;
            }

            // Five row heights form four bands; each band and segment gives one quad, 576 quads
            // for three curtains.
            for (int row = 0; row < ROW_HEIGHT.length - 1; row++) {
                for (int s = 0; s < segments; s++) {
                    curtainVertex(sink, az[s], base[s], height[s], glow[s], row);
                    curtainVertex(sink, az[s + 1], base[s + 1], height[s + 1], glow[s + 1], row);
                    curtainVertex(sink, az[s + 1], base[s + 1], height[s + 1], glow[s + 1], row + 1);
                    curtainVertex(sink, az[s], base[s], height[s], glow[s], row + 1);
                }
            }
        }
    }

    private static void curtainVertex(final Sink sink, final float azimuth, final float base,
            final float height, final float glow, final int row) {
        // Row 0 uses -0.06, so the faded base dips slightly below the curtain's base elevation.
        final float elevation = base + height * ROW_HEIGHT[row];
        final float[] color = ROW_COLOR[row];
        skyVertex(sink, azimuth, elevation, color[0], color[1], color[2], glow * ROW_ALPHA[row]);
    }

    @FunctionalInterface
    public interface Sink {
        void vertex(float x, float y, float z, float r, float g, float b, float a);
    }

    /**
     * A shooting star drawn as a head followed by a fading trail of small specks.
     */
    private static final class Meteor {
        private static final int TAIL_SPECKS = 10;
        private static final float SPECK = 0.45F;

        /** {@code start} is the direction the head enters the sky at. */
        final Vector3f start;
        final Vector3f along;
        final Vector3f side;
        final float travel;
        final int life;
        int age;

        Meteor(final RandomSource random) {
            final float azimuth = DEV ? (random.nextFloat() - 0.5F) * 1.2F
                                      : random.nextFloat() * Mth.TWO_PI;
            final float elevation = (25.0F + random.nextFloat() * (DEV ? 15.0F : 45.0F)) * Mth.DEG_TO_RAD;
            this.start = direction(azimuth, elevation);

            // The heading is tilted downward from the sideways direction.
            final Vector3f east = new Vector3f(Mth.cos(azimuth), 0.0F, Mth.sin(azimuth));
            // start is perpendicular to east, so this cross product is the sky's local vertical at
            // start, flipped to point upward.
            final Vector3f up = new Vector3f(this.start).cross(east).normalize();
            if (up.y < 0.0F) {
                up.negate();
            }
            // Heading spans about ±126 degrees; past 90 degrees the meteor runs westward. The
            // absolute value makes every heading tilt downward.
            final float heading = (random.nextFloat() - 0.5F) * Mth.PI * 1.4F;
            // east and up are both perpendicular to start, so along is a unit tangent and start,
            // along span a great circle.
            this.along = east.mul(Mth.cos(heading)).add(up.mul(-Mth.sin(Math.abs(heading)) * 0.9F)).normalize();
            this.side = new Vector3f(this.start).cross(this.along).normalize();

            // Arc of 15 to 33 degrees travelled over a life of 12 to 25 ticks.
            this.travel = (15.0F + random.nextFloat() * 18.0F) * Mth.DEG_TO_RAD;
            this.life = 12 + random.nextInt(14);
        }

        void build(final Sink sink, final float partialTick, final float clear) {
            final float f = Mth.clamp((this.age + partialTick) / this.life, 0.0F, 1.0F);
            // Fades in over the first 15% of life and out after 65%.
            final float bright = Atmosphere.smoothstep(0.0F, 0.15F, f)
                               * (1.0F - Atmosphere.smoothstep(0.65F, 1.0F, f)) * clear;
            if (bright <= 0.003F) {
                return;
            }

            final float head = this.travel * f;
            // The tail grows over the first third of the meteor's life.
            final int specks = Math.max(1, Math.round(TAIL_SPECKS * Math.min(1.0F, f * 3.0F)));
            for (int k = 0; k < specks; k++) {
                final float share = k / (float) TAIL_SPECKS;
                final float half = SPECK * (1.0F - 0.5F * share);
                final float alpha = bright * (1.0F - share);
                final float tint = k == 0 ? 1.0F : 0.80F;
                // Specks are spaced 0.765 blocks of arc apart along the path; the head is white
                // and the tail pale blue (0.8, 0.9, 1.0), shrinking and fading with share.
                this.speck(sink, head - k * SPECK * 1.7F / RADIUS, half, tint, (1.0F + tint) * 0.5F, 1.0F, alpha);
            }
        }

        private void speck(final Sink sink, final float angle, final float half,
                final float r, final float g, final float b, final float alpha) {
            final float c = Mth.cos(angle);
            final float s = Mth.sin(angle);
            // Rotates start toward along by angle on the great circle, then scales onto the sky
            // sphere.
            final float px = (this.start.x * c + this.along.x * s) * RADIUS;
            final float py = (this.start.y * c + this.along.y * s) * RADIUS;
            final float pz = (this.start.z * c + this.along.z * s) * RADIUS;
            // Specks below height 2, about one degree above the horizon, are skipped.
            if (py < 2.0F) {
                return;
            }

            // Derivative of the path at this angle, giving the speck's length axis; side gives its
            // width.
            final float tx = (this.along.x * c - this.start.x * s) * half;
            final float ty = (this.along.y * c - this.start.y * s) * half;
            final float tz = (this.along.z * c - this.start.z * s) * half;
            final float sx = this.side.x * half;
            final float sy = this.side.y * half;
            final float sz = this.side.z * half;

            sink.vertex(px - tx - sx, py - ty - sy, pz - tz - sz, r, g, b, alpha);
            sink.vertex(px + tx - sx, py + ty - sy, pz + tz - sz, r, g, b, alpha);
            sink.vertex(px + tx + sx, py + ty + sy, pz + tz + sz, r, g, b, alpha);
            sink.vertex(px - tx + sx, py - ty + sy, pz - tz + sz, r, g, b, alpha);
        }
    }

    private static Vector3f direction(final float azimuth, final float elevation) {
        final float flat = Mth.cos(elevation);
        // Azimuth 0 points toward -z and increases toward +x; skyVertex uses the same mapping
        // scaled by RADIUS.
        return new Vector3f(Mth.sin(azimuth) * flat, Mth.sin(elevation), -Mth.cos(azimuth) * flat);
    }

    private static void skyVertex(final Sink sink, final float azimuth, final float elevation,
            final float r, final float g, final float b, final float a) {
        final float flat = Mth.cos(elevation) * RADIUS;
        sink.vertex(Mth.sin(azimuth) * flat, Mth.sin(elevation) * RADIUS, -Mth.cos(azimuth) * flat, r, g, b, a);
    }

    private static boolean hasNight(final ClientLevel level) {
        // Stars, aurora and meteors appear only where there is skylight and time actually passes.
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasFixedTime();
    }

    private static long clock(final ClientLevel level) {
        // floorMod keeps negative clock times in 0 to 23999.
        return Math.floorMod(level.getOverworldClockTime(), 24000L);
    }

    private static float night(final long clock, final float partialTick) {
        final float t = clock + partialTick;
        // Rises from 0 to 1 over clock 12800 to 13800 and falls back over 22200 to 23200.
        return Atmosphere.smoothstep(12800.0F, 13800.0F, t)
             * (1.0F - Atmosphere.smoothstep(22200.0F, 23200.0F, t));
    }

    private static int nightIndex(final ClientLevel level) {
        // Shifted by half a day so a whole night shares one index.
        return (int) Math.floorDiv(level.getOverworldClockTime() + 12000L, 24000L);
    }

    /**
     * Integer hash of a cell and salt, mapped to [0, 1].
     */
    private static float hash01(final int cell, final int salt) {
        // Int overflow wraps in Java, which mixes the bits; the low 16 bits divided by 65535 give
        // a value from 0 to 1 inclusive.
        int h = cell * 0x27D4EB2D + salt * 0x165667B1;
        h ^= h >>> 15;
        h *= 0x85EBCA77;
        h ^= h >>> 13;
        return (h & 0xFFFF) / 65535.0F;
    }
}
