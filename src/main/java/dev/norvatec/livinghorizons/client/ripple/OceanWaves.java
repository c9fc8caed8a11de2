package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;

import org.jspecify.annotations.Nullable;

/**
 * Marching wave crests out on the open ocean.
 *
 * <p>Crests spawn at random open-water points around the camera. Their travel direction is
 * pulled towards the nearest shoreline found by probing rays outwards; with no shore in range
 * they drift in a direction that slowly turns with the game time.
 */
public final class OceanWaves {

    /** Inner and outer radius of the spawn disc around the camera. */
    private static final int MIN_RADIUS = 5;
    private static final int MAX_RADIUS = 56;
    /** How far a ray walks looking for land before it gives up. */
    private static final int SHORE_RANGE = 30;
    /**
     * 12 rays 30° apart, each sampling at 3, 6, ... 30 blocks, so ten samples per ray.
     */
    private static final int SHORE_STEP = 3;
    private static final int DIRECTIONS = 12;
    /** A spawn whose own shore is this close or closer is in the surf zone and is skipped. */
    private static final int SURF_ZONE = 3;
    /** Live cap at full budget. */
    private static final int MAX_CRESTS = 120;

    private static final int FOAM_VARIANTS = 4;
    private static final Identifier[] FOAM_IDS = new Identifier[FOAM_VARIANTS];
    private static final TextureAtlasSprite[] FOAM = new TextureAtlasSprite[FOAM_VARIANTS];
    private static final Identifier END_ID =
            Identifier.fromNamespaceAndPath("livinghorizons", "wave_crest_end");

    static {
        for (int v = 0; v < FOAM_VARIANTS; v++) {
            FOAM_IDS[v] = Identifier.fromNamespaceAndPath("livinghorizons", "wave_crest_" + v);
        }
    }

    /**
     * One shared mutable position for every lookup. Each use sets it before reading, on the client
     * tick thread only.
     */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.create();
    private static final List<WaveCrestParticle> LIVE = new ArrayList<>();

    /** Unit directions of the shore-probing rays. */
    private static final float[] RAY_X = new float[DIRECTIONS];
    private static final float[] RAY_Z = new float[DIRECTIONS];
    static {
        for (int i = 0; i < DIRECTIONS; i++) {
            float a = i * Mth.TWO_PI / DIRECTIONS;
            RAY_X[i] = Mth.cos(a);
            RAY_Z[i] = Mth.sin(a);
        }
    }

    private static @Nullable TextureAtlasSprite sprite;
    private static @Nullable TextureAtlasSprite end;
    private static @Nullable ClientLevel trackedLevel;

    private OceanWaves() {
    }

    public static void tick(final Minecraft mc) {
        final ClientLevel level = mc.level;
        final LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        float budget = Shoreline.budget(mc);
        if (level == null || !cfg.oceanSwells || budget <= 0.0F) {
            return;
        }
        if (!level.tickRateManager().runsNormally()) {
            return;
        }

        final Camera camera = mc.gameRenderer.mainCamera();
        if (camera.getFluidInCamera() == FogType.WATER) {
            return;
        }

        // Reset tracking and refetch sprites when the level or the atlas changes.
        TextureAtlasSprite current = ModAtlases.particles().getSprite(FOAM_IDS[0]);
        // Identity comparison: an atlas reload hands out new sprite objects, which forces the
        // refetch below.
        if (level != trackedLevel || current != sprite) {
            LIVE.clear();
            trackedLevel = level;
            sprite = current;
            for (int v = 0; v < FOAM_VARIANTS; v++) {
                FOAM[v] = ModAtlases.particles().getSprite(FOAM_IDS[v]);
            }
            end = ModAtlases.particles().getSprite(END_ID);
        }

        // A crest leaves the count once dead or once missedTicks, bumped here every tick, passes
        // 3.
        LIVE.removeIf(c -> !c.isAlive() || ++c.missedTicks > 3);

        float storm = level.getRainLevel(1.0F) * 0.30F + level.getThunderLevel(1.0F) * 0.30F;
        // storm ranges 0 to 0.6. At budget 1 this asks for 84 crests in clear weather and 156 in a
        // full thunderstorm.
        int wanted = Math.round(MAX_CRESTS * budget * (0.7F + storm));
        // At most six spawn attempts per tick. When over the target this goes negative and the
        // loop is skipped.
        int tries = Math.min(6, wanted - LIVE.size());
        for (int i = 0; i < tries; i++) {
            trySpawn(mc, level, camera.position().x, camera.position().z, storm);
        }
    }

    private static void trySpawn(final Minecraft mc, final ClientLevel level,
            final double camX, final double camZ, final float storm) {
        float a = RANDOM.nextFloat() * Mth.TWO_PI;
        // The square root pushes samples outward, so they spread more evenly over the ring's area
        // instead of bunching near the camera.
        float r = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * Mth.sqrt(RANDOM.nextFloat());
        int x = Mth.floor(camX + Mth.cos(a) * r);
        int z = Mth.floor(camZ + Mth.sin(a) * r);

        int y = openWater(level, x, z);
        // The MIN_VALUE sentinel must be checked before y is used anywhere.
        if (y == Integer.MIN_VALUE || !isSea(level.getBiome(POS.set(x, y, z)))) {
            return;
        }
        // The cell below must be water too, so foam never sits on a thin layer over solid ground.
        if (!level.getFluidState(POS.set(x, y - 1, z)).is(FluidTags.WATER)) {
            return;
        }

        // The direction the wave travels is pulled towards the shorelines the rays hit,
        // nearer ones weighted more.
        float fx = 0.0F;
        float fz = 0.0F;
        int shore = Integer.MAX_VALUE;
        for (int i = 0; i < DIRECTIONS; i++) {
            for (int d = SHORE_STEP; d <= SHORE_RANGE; d += SHORE_STEP) {
                int px = Mth.floor(x + 0.5 + RAY_X[i] * d);
                int pz = Mth.floor(z + 0.5 + RAY_Z[i] * d);
                if (!level.hasChunk(px >> 4, pz >> 4)) {
                    break; // past the loaded world we do not know there is land — don't claim it
                }
                // Any loaded column without a water source at this same height counts as shore:
                // land, flowing water or another water level.
                if (openWater(level, px, pz) != y) {
                    // Inverse square weight: shore at 3 blocks pulls 1/9, at 30 blocks only 1/900.
                    float pull = 1.0F / (d * d);
                    fx += RAY_X[i] * pull;
                    fz += RAY_Z[i] * pull;
                    shore = Math.min(shore, d);
                    break;
                }
            }
        }
        // shore stays MAX_VALUE when no ray hit anything, so open water passes.
        if (shore <= SURF_ZONE) {
            return;
        }

        float flen = Mth.sqrt(fx * fx + fz * fz);
        float gx;
        float gz;
        if (flen < 1e-6F) {
            // No coast in sight: drift in a direction that turns slowly with the game time.
            float t = (float) (level.getGameTime() / 24000.0 * 0.9 + 0.6);
            gx = Mth.cos(t);
            gz = Mth.sin(t);
        } else {
            gx = fx / flen;
            gz = fz / flen;
        }

        // Stronger in storms.
        float strength = Math.min(1.0F, 0.40F + 0.6F * RANDOM.nextFloat() + storm);
        // Crest width, shortened near the shore.
        float width = 3.0F + 4.0F * RANDOM.nextFloat();
        if (shore != Integer.MAX_VALUE) {
            // Shore at 4 blocks caps width at 3.5, at 10 blocks at 6.5.
            width = Math.min(width, 1.5F + shore * 0.5F);
        }

        // Both ends of the crest must lie on the same open water surface.
        for (int s = -1; s <= 1; s += 2) {
            // (-gz, gx) is perpendicular to travel, so the two ends sit width/2 either side of the
            // centre.
            int cx = Mth.floor(x + 0.5 - gz * s * width * 0.5);
            int cz = Mth.floor(z + 0.5 + gx * s * width * 0.5);
            if (openWater(level, cx, cz) != y) {
                return;
            }
        }

        FluidState fluid = level.getFluidState(POS.set(x, y, z));
        // POS still holds (x, y, z) from the line above, and getAverageWaterColor reuses it too.
        // Nothing may reset it in between.
        double surfaceY = y + fluid.getHeight(level, POS) + 0.012;
        int tint = BiomeColors.getAverageWaterColor(level, POS);

        // 70 to 119 ticks.
        int life = 70 + RANDOM.nextInt(50);

        var crest = new WaveCrestParticle(
                level, x + 0.5, surfaceY, z + 0.5,
                y, gx, gz, width, FOAM, end, tint, strength, life);
        mc.particleEngine.add(crest);
        LIVE.add(crest);
    }

    /** Ocean and beach biomes both count as sea. */
    static boolean isSea(final Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH);
    }

    /**
     * Y of the surface we can render on, or {@link Integer#MIN_VALUE} if this column is not
     * open water right now. The fluid cell has to be a water source.
     */
    private static int openWater(final ClientLevel level, final int x, final int z) {
        // Off the client's view: don't claim it's land out there.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return Integer.MIN_VALUE;
        }
        // Ignore leaves so an overhanging canopy doesn't hide the water.
        int y = Heights.groundNoLeaves(level, x, z) - 1;
        FluidState fluid = level.getFluidState(POS.set(x, y, z));
        return fluid.is(FluidTags.WATER) && fluid.isSource() ? y : Integer.MIN_VALUE;
    }

    public static int liveCount() {
        return LIVE.size();
    }

    /**
     * Nulling trackedLevel and sprite makes the next tick refetch every sprite.
     */
    public static void clear() {
        LIVE.clear();
        trackedLevel = null;
        sprite = null;
        end = null;
    }
}
