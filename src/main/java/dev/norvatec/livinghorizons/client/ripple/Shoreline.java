package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;

import org.jspecify.annotations.Nullable;

/**
 * The surf: in a circle around the camera, every full water block next to a solid shore face gets a breaking-wave particle each
 * time a crest arrives, and on sea shores sometimes a swash running up onto the beach. Purely client-side.
 *
 * Crests arrive at a column every {@link #PERIOD} ticks at a position-derived offset, so the arrival moves smoothly across the map
 * instead of popping everywhere at once. Only one in {@link #SLICES} rows is scanned per tick.
 */
public final class Shoreline {
    /** Ticks between crests at one place. */
    private static final int PERIOD = 60;
    /** Rows are split into this many interleaved slices, one scanned per tick. */
    private static final int SLICES = 4;
    /**
     * Scan radius range; budget 0.5 gives floor(lerp(0.5, 12, 22)) = 17.
     */
    private static final int MIN_RADIUS = 12;
    private static final int MAX_RADIUS = 22;
    /** How much the crest arrival time shifts per block. */
    private static final double SWEEP = 0.013;
    /** Number of sprite variants for surf and swash. */
    private static final int VARIANTS = 3;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    /** Two surf frames per variant. */
    private static final Identifier[] SPRITE_IDS = new Identifier[3 * 2];
    /**
     * Indexed variant * 2 + frame, so VARIANTS must stay at 3 to fit these sizes.
     */
    private static final TextureAtlasSprite[] SPRITES = new TextureAtlasSprite[3 * 2];
    private static final Identifier[] SWASH_IDS = new Identifier[3 * 4];
    private static final TextureAtlasSprite[][] SWASH = new TextureAtlasSprite[3][4];

    /**
     * One shared cursor. Each POS.set overwrites the last, so every check in scanColumn must read
     * POS right after setting it.
     */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

    /** Diagnostics: number of surf particles started. */
    public static int surfStarted;
    /** Diagnostics: number of swash particles started. */
    public static int swashStarted;
    /**
     * Compared each tick with the current level and atlas probe; clear() nulls them to force a
     * re-grab.
     */
    private static @Nullable ClientLevel trackedLevel;
    private static @Nullable TextureAtlasSprite trackedSprite;
    /** Sprite for the spray droplets thrown off rocky shores. */
    private static @Nullable TextureAtlasSprite droplet;

    static {
        for (int v = 0; v < VARIANTS; v++) {
            for (int m = 0; m < 2; m++) SPRITE_IDS[v * 2 + m] = Identifier.fromNamespaceAndPath("livinghorizons", "surf_" + v + "_" + m);
            for (int f = 0; f < 4; f++) SWASH_IDS[v * 4 + f] = Identifier.fromNamespaceAndPath("livinghorizons", "swash_" + v + "_" + f);
        }
    }

    private Shoreline() {}

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        float budget = budget(mc);
        if (level == null || !cfg.shoreWaves || budget <= 0f) return;
        if (!level.tickRateManager().runsNormally()) return; // paused: the arrival frames only make sense if ticks keep coming
        Camera camera = mc.gameRenderer.mainCamera();
        if (camera.getFluidInCamera() == FogType.WATER) return; // no surf while the camera is under water

        TextureAtlas atlas = ModAtlases.particles();
        // Re-grab the sprites when the level or the atlas (resource reload) has changed.
        TextureAtlasSprite probe = atlas.getSprite(SPRITE_IDS[0]);
        if (level != trackedLevel || probe != trackedSprite) {
            for (int i = 0; i < SPRITES.length; i++) SPRITES[i] = atlas.getSprite(SPRITE_IDS[i]);
            for (int i = 0; i < SWASH_IDS.length; i++) SWASH[i / 4][i % 4] = atlas.getSprite(SWASH_IDS[i]);
            droplet = atlas.getSprite(Waterfalls.DROPLET);
            trackedLevel = level;
            trackedSprite = probe;
        }

        long now = level.getGameTime();
        // Cycles 0..3 with game time, so each row is scanned once every four ticks.
        int slice = Math.floorMod(now, SLICES);
        // The scan radius grows with the particle budget.
        int radius = Mth.floor(Mth.lerp(budget, MIN_RADIUS, MAX_RADIUS));
        // Rain and thunder make the surf stronger.
        float storm = level.getRainLevel(1.0f) * 0.15f + level.getThunderLevel(1.0f) * 0.15f;

        int cx = Mth.floor(camera.position().x);
        int cz = Mth.floor(camera.position().z);
        double cycle = now / (double) PERIOD;
        // Start at the first row of this tick's slice.
        for (int z = cz - radius + Math.floorMod(slice - (cz - radius), SLICES); z <= cz + radius; z += SLICES) {
            int dz = z - cz;
            // Half-width of the circle at this row
            int half = (int) Math.sqrt(radius * radius - dz * dz);
            // Row part of the arrival offset; the sine wobble bends the crest line.
            double offZ = z * SWEEP + 0.11 * Mth.sin(z * 0.083f + 1.7f);
            for (int x = cx - half; x <= cx + half; x++) {
                double offset = x * SWEEP + 0.11 * Mth.sin(x * 0.071f) + offZ;
                // Index of the next crest to reach this column and the ticks until it does
                long wave = (long) Math.ceil(cycle - offset);
                double start = (wave + offset) * PERIOD - now;
                // Later crests are picked up by a later scan of this row
                if (start >= SLICES) continue;
                // Some crests are skipped, fewer with a higher budget.
                float roll = waveRoll(wave);
                // Keep chance 0.45 + 0.55 * budget: every crest at budget 1, 72.5% at 0.5.
                if (roll > 0.45f + 0.55f * budget) continue;
                // XOR with a constant gives a second, independent roll for the same wave. Strength
                // is 0.6..1.0 plus storm, capped at 1.15.
                float strength = Math.min(1.15f, 0.6f + 0.4f * waveRoll(wave ^ 0x5DEECE66DL) + storm);
                // Clamped at zero against rounding in start.
                scanColumn(level, x, z, wave, strength, Math.max(0, (int) start), cfg.surfSpray);
            }
        }
    }

    /**
     * Checks the water surface of one column and starts surf particles against every solid shore face next to it.
     *
     * @param wave   crest index, used to pick variants deterministically
     * @param delay  ticks until the crest arrives
     * @param spray  whether rocky shores throw spray droplets
     */
    private static void scanColumn(ClientLevel level, int x, int z, long wave, float strength, int delay, boolean spray) {
        // Neighbouring columns may lie in a chunk the client does not have.
        if (!level.hasChunk(x >> 4, z >> 4)) return;
        // The top block of the column, ignoring leaves
        int y = Heights.groundNoLeaves(level, x, z) - 1;

        BlockState state = level.getBlockState(POS.set(x, y, z));
        FluidState fluid = state.getFluidState();
        // Only full, open water blocks
        if (!fluid.is(FluidTags.WATER) || fluid.getAmount() < 7 || !(state.liquid() || state.getCollisionShape(level, POS).isEmpty())) return;
        double surface = y + fluid.getHeight(level, POS);

        // -1 marks the tint as not yet looked up.
        int tint = -1;
        // Looked up only once a shore face is found
        Boolean sea = null;
        for (int i = 0; i < SIDES.length; i++) {
            Direction side = SIDES[i];
            int sx = side.getStepX(), sz = side.getStepZ();
            // A solid face on this side with at least two blocks of water behind the column
            BlockState shore = level.getBlockState(POS.set(x + sx, y, z + sz));
            // The shore's face must be sturdy on the side toward this column.
            if (shore.isFaceSturdy(level, POS, side.getOpposite())
                    && level.getFluidState(POS.set(x - sx, y, z - sz)).is(FluidTags.WATER)
                    && level.getFluidState(POS.set(x - 2 * sx, y, z - 2 * sz)).is(FluidTags.WATER)) {
                if (tint == -1) tint = BiomeColors.getAverageWaterColor(level, POS.set(x, y, z));
                // Per-face so an exposed corner does not break a uniform run
                int variant = Math.floorMod(Mth.getSeed(x, (int) wave + i, z) >> 16, VARIANTS);
                // On the shared edge, centred along the other axis: EAST at x = 10 gives faceX 11
                // and faceZ z + 0.5.
                double faceX = sx == 0 ? x + 0.5 : x + (sx > 0 ? 1 : 0);
                double faceZ = sz == 0 ? z + 0.5 : z + (sz > 0 ? 1 : 0);
                double py = surface + 0.008 + i * 0.002; // tiny per-face lift = deterministic depth order
                // 26..32 ticks, since strength tops out at 1.15.
                int lifetime = 26 + (int) (strength * 6f);
                // Only pickaxe-mineable shores (rock) throw spray.
                TextureAtlasSprite drops = spray && shore.is(BlockTags.MINEABLE_WITH_PICKAXE) ? droplet : null;
                Minecraft.getInstance().particleEngine.add(new SurfParticle(level, faceX, py, faceZ, sx, sz,
                        SPRITES[variant * 2], SPRITES[variant * 2 + 1], drops, tint, strength, lifetime, delay));
                surfStarted++;
                // Swash only on sea shores: a sturdy top with free space above it.
                if (sea == null) sea = OceanWaves.isSea(level.getBiome(POS.set(x, y, z)));
                long wash = Mth.getSeed(x + sx, (int) wave * 7 + i, z + sz);
                // About two in three faces get a swash
                if (sea && (wash & 0xFFL) >= 85L
                        && shore.isFaceSturdy(level, POS.set(x + sx, y, z + sz), Direction.UP)
                        && level.getBlockState(POS.set(x + sx, y + 1, z + sz)).getCollisionShape(level, POS).isEmpty()
                        && level.getFluidState(POS).isEmpty()) {
                    // Arrives a bit past the middle of the surf particle's life
                    int arrive = delay + Mth.ceil(lifetime * 0.58f) - 2;
                    // How many blocks up the beach it runs; strong waves run further
                    int reach = Math.min(3, 1 + (int) (wash >>> 8 & 0xFFL) * 3 / 256 + (strength > 0.85f ? 1 : 0));
                    int life = 34 + (int) (strength * 8f);
                    Minecraft.getInstance().particleEngine.add(new SwashParticle(level,
                            x + sx + 0.5, y + 1.004 + i * 0.001, z + sz + 0.5, sx, sz,
                            SWASH[(variant + (int) (wash >>> 16 & 1)) % VARIANTS], reach, strength, life, arrive));
                    swashStarted++;
                }
            }
        }
    }

    /** A uniform [0,1] per wave, stable across calls (integer hash finalizer). */
    private static float waveRoll(long wave) {
        // The same wave always gives the same roll, so a crest gets one decision no matter which
        // column asks.
        long h = wave * -7046029254386353131L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // The low 16 bits over 65535 give 0..1 inclusive.
        return (h & 0xFFFFL) / 65535f;
    }

    /**
     * Same formula as Ripples.budget: 0 at MINIMAL, half at DECREASED.
     */
    static float budget(Minecraft mc) {
        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) return 0f;
        float amount = (float) LivingHorizonsConfig.get().rippleAmount;
        return status == ParticleStatus.DECREASED ? amount * 0.5f : amount;
    }

    /**
     * The sprite arrays keep their old contents but are refilled on the next tick, because
     * trackedLevel no longer matches.
     */
    public static void clear() {
        trackedLevel = null;
        trackedSprite = null;
        droplet = null;
    }
}
