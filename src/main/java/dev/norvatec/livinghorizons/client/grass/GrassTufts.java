/*
 * Keeps a field of grass tuft and small flower particles around the camera, at most one per block
 * column, and animates them through shared static state. Each tick either clears everything, or
 * refreshes time, wind and config values, culls dead or distant tufts, applies pushes from nearby
 * living entities, then scans one sixth of the rows within the radius to add, keep or replace
 * tufts. TuftParticle reads the shared state through the package-level accessors while ticking and
 * drawing. The missedTicks counter is raised here each tick and reset by the particle's own tick,
 * which is how tufts the engine dropped are found.
 */
package dev.norvatec.livinghorizons.client.grass;

import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class GrassTufts {
    /**
     * Caps the map in scanColumn and also sets the ParticleLimit that TuftParticle reports.
     */
    static final int MAX_TUFTS = 11500;

    private static final int SLICES = 6;
    private static final int VARIANTS = 7;
    private static final int FLOWER_VARIANTS = 6;

    private static final float FLOWERS = 0.035f;
    private static final float FLOWERS_RICH = 0.14f;

    /**
     * Game time is taken modulo this, which keeps the float returned by animationTime small.
     */
    private static final long TIME_WRAP = 72000L;

    /**
     * Keyed by BlockPos.asLong(x, 0, z), so the ground height plays no part in the key and each
     * column holds at most one tuft.
     */
    private static final Long2ObjectMap<TuftParticle> TUFTS = new Long2ObjectOpenHashMap<>();
    private static final Identifier[] SPRITE_IDS = new Identifier[VARIANTS];
    private static final Identifier[] FLOWER_IDS = new Identifier[FLOWER_VARIANTS];

    private static @Nullable ClientLevel trackedLevel;
    private static @Nullable TextureAtlasSprite trackedSprite;

    /**
     * Row offset from 0 to SLICES - 1 that is scanned on the current tick.
     */
    private static int slice;
    private static int radius = 32;
    private static double centerX;
    private static double centerZ;
    private static float wind = 1.0f;
    /**
     * Wind value from the previous tick, used to interpolate between ticks.
     */
    private static float windO = 1.0f;
    private static float rotation = 0.7f;
    private static float sizeVariation = 0.5f;
    private static long time;

    static {
        for (int i = 0; i < VARIANTS; i++) SPRITE_IDS[i] = Identifier.fromNamespaceAndPath("livinghorizons", "grass_tuft_" + i);
        for (int i = 0; i < FLOWER_VARIANTS; i++) FLOWER_IDS[i] = Identifier.fromNamespaceAndPath("livinghorizons", "mini_flower_" + i);
    }

    private GrassTufts() {}

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        if (level == null || !(cfg.grassTufts || cfg.miniFlowers) || mc.options.particles().get() == ParticleStatus.MINIMAL) {
            clear();
            return;
        }
        // While the tick rate is frozen nothing advances, and missedTicks is not raised either.
        if (!level.tickRateManager().runsNormally()) return;

        TextureAtlas atlas = ModAtlases.particles();
        // A changed sprite means the atlas was reloaded, so existing tufts hold stale sprites
        TextureAtlasSprite probe = atlas.getSprite(SPRITE_IDS[0]);
        if (level != trackedLevel || probe != trackedSprite) {
            clear();
            trackedLevel = level;
            trackedSprite = probe;
        }

        time = level.getGameTime() % TIME_WRAP;
        rotation = (float) cfg.tuftRotation;
        sizeVariation = (float) cfg.tuftSizeVariation;
        windO = wind;
        float storm = level.getRainLevel(1.0f) * 0.8f + level.getThunderLevel(1.0f) * 0.8f;
        // Wind eases 2% of the way toward 1 + storm each tick; with full rain and thunder the
        // target is 2.6, so from 1.0 the first step gives 1.032.
        wind += ((1.0f + storm) - wind) * 0.02f;

        Vec3 camera = mc.gameRenderer.mainCamera().position();
        centerX = camera.x;
        centerZ = camera.z;

        // Culling runs before pushing so removed tufts get no push; both use the radius from the
        // previous tick, because radius is updated only after them.
        dropDeadAndDistant();
        pushTufts(level, camera);

        radius = Mth.clamp(cfg.tuftDistance, 16, 64);
        // The grass chance grows linearly with density, e.g. density 0.5 gives 0.435; with grass
        // tufts off, only flower rolls can make a column wanted.
        float chance = cfg.grassTufts ? 0.12f + 0.63f * (float) cfg.tuftDensity : 0.0f;
        int cx = Mth.floor(camera.x);
        int cz = Mth.floor(camera.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only every SLICES-th row is scanned per tick, cycling through the offsets
        for (int dz = -radius + slice; dz <= radius; dz += SLICES) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                scanColumn(level, atlas, pos, cx + dx, cz + dz, chance, cfg.miniFlowers);
            }
        }
        slice = (slice + 1) % SLICES;
    }

    private static void scanColumn(ClientLevel level, TextureAtlas atlas, BlockPos.MutableBlockPos pos,
                                   int x, int z, float chance, boolean flowers) {
        // Seeds depend only on the column, so rescans reach the same decision, jitter and variant
        // for it.
        long hash = Mth.getSeed(x, 0, z);
        long key = BlockPos.asLong(x, 0, z);
        TuftParticle existing = TUFTS.get(key);

        long flowerHash = Mth.getSeed(x, 7, z);
        float flowerRoll = (flowerHash & 0xffffL) / 65535.0f;
        // Flowers are tentatively accepted up to the rich chance; the biome check below narrows
        // this once the ground is known.
        boolean flower = flowers && flowerRoll < FLOWERS_RICH;
        boolean wanted = flower || (hash & 0xffffL) / 65535.0f < chance;

        boolean valid = false;
        int y = 0;
        if (wanted && level.hasChunk(x >> 4, z >> 4)) {
            y = Heights.groundNoLeaves(level, x, z);
            BlockState ground = level.getBlockState(pos.set(x, y - 1, z));
            // A spot needs a non-snowy grass block directly below and air at the tuft height.
            valid = ground.is(Blocks.GRASS_BLOCK) && !ground.getValue(BlockStateProperties.SNOWY)
                    && level.getBlockState(pos.set(x, y, z)).isAir();
            // Rolls above the base flower chance only count in flower-rich biomes
            if (valid && flower && flowerRoll >= FLOWERS) {
                flower = richInFlowers(level.getBiome(pos.set(x, y - 1, z)));
                valid = flower || (hash & 0xffffL) / 65535.0f < chance;
            }
        }

        if (existing != null) {
            // A tuft is kept only if its ground height and kind still match; otherwise it is
            // removed, e.g. when a block placed on top changes the height.
            if (valid && existing.groundY() == y && existing.flower == flower) return;
            existing.remove();
            TUFTS.remove(key);
        }

        if (!valid || TUFTS.size() >= MAX_TUFTS) return;
        // A byte from the seed maps to an offset from -0.25 to 0.25 of a block, e.g. 255 gives
        // +0.25.
        double jx = ((hash >>> 40) & 0xffL) / 255.0 * 0.5 - 0.25;
        double jz = ((hash >>> 48) & 0xffL) / 255.0 * 0.5 - 0.25;
        TextureAtlasSprite sprite = flower
                ? atlas.getSprite(FLOWER_IDS[(int) ((flowerHash >>> 56) & 0xffL) % FLOWER_VARIANTS])
                : atlas.getSprite(SPRITE_IDS[(int) ((hash >>> 56) & 0xffL) % VARIANTS]);
        // Flowers stay untinted white; grass takes the averaged biome grass colour at the block
        // below.
        int tint = flower ? 0xffffff : BiomeColors.getAverageGrassColor(level, pos.set(x, y - 1, z));
        TuftParticle tuft = new TuftParticle(level, x + 0.5 + jx, y, z + 0.5 + jz, sprite, tint, hash, flower);
        TUFTS.put(key, tuft);
        // The particle engine ticks and draws the tuft, while the map keeps the reference used for
        // culling and pushing.
        Minecraft.getInstance().particleEngine.add(tuft);
    }

    private static boolean richInFlowers(Holder<Biome> biome) {
        return biome.is(Biomes.FLOWER_FOREST) || biome.is(Biomes.MEADOW)
                || biome.is(Biomes.SUNFLOWER_PLAINS) || biome.is(Biomes.CHERRY_GROVE);
    }

    private static void dropDeadAndDistant() {
        // Culling allows two blocks beyond the radius, e.g. radius 32 gives a squared limit of 34²
        // = 1156.
        double limit = (radius + 2.0) * (radius + 2.0);
        ObjectIterator<Long2ObjectMap.Entry<TuftParticle>> it = TUFTS.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            TuftParticle tuft = it.next().getValue();
            // Tufts no longer ticked by the particle engine are dropped after a few ticks
            if (!tuft.isAlive() || ++tuft.missedTicks > 3) {
                tuft.remove();
                it.remove();
            } else if (Mth.square(tuft.posX() - centerX) + Mth.square(tuft.posZ() - centerZ) > limit) {
                tuft.remove();
                it.remove();
            }
        }
    }

    private static void pushTufts(ClientLevel level, Vec3 camera) {
        if (TUFTS.isEmpty()) return;
        double rangeSq = (radius + 2.0) * (radius + 2.0);
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity) || entity.isSpectator() || entity.distanceToSqr(camera) > rangeSq) continue;
            // This local radius is the push reach, half the entity width plus 0.55, and shadows
            // the field inside the loop.
            float radius = entity.getBbWidth() * 0.5f + 0.55f;
            double ex = entity.getX();
            double ey = entity.getY();
            double ez = entity.getZ();
            int r = Mth.ceil(radius);
            int bx = Mth.floor(ex);
            int bz = Mth.floor(ez);
            for (int x = bx - r; x <= bx + r; x++) {
                for (int z = bz - r; z <= bz + r; z++) {
                    TuftParticle tuft = TUFTS.get(BlockPos.asLong(x, 0, z));
                    if (tuft == null) continue;
                    double dy = tuft.groundY() - ey;
                    // Only tufts whose ground lies between 0.6 below and 1.4 above the entity's
                    // feet are pushed.
                    if (dy < -0.6 || dy > 1.4) continue;
                    double dx = tuft.posX() - ex;
                    double dz = tuft.posZ() - ez;
                    float dist = (float) Math.sqrt(dx * dx + dz * dz);
                    if (dist >= radius) continue;
                    // The direction points away from the entity and the strength falls linearly
                    // with distance, e.g. dist 0.3 within reach 0.85 gives 0.647; a tuft at the
                    // exact centre gets a zero direction.
                    float inv = dist > 0.001f ? 1.0f / dist : 0.0f;
                    tuft.push((float) dx * inv, (float) dz * inv, 1.0f - dist / radius);
                }
            }
        }
    }

    /**
     * Also forgets the tracked level and sprite, so the next tick records them again without
     * clearing twice.
     */
    public static void clear() {
        for (TuftParticle tuft : TUFTS.values()) tuft.remove();
        TUFTS.clear();
        trackedLevel = null;
        trackedSprite = null;
    }

    public static int count() {
        return TUFTS.size();
    }

    static float animationTime(float partialTick) {
        return time + partialTick;
    }

    static float rotation() {
        return rotation;
    }

    static float sizeVariation() {
        return sizeVariation;
    }

    static float windStrength(float partialTick) {
        // Interpolates between the last two wind values, scaled down for the bend angle.
        return Mth.lerp(partialTick, windO, wind) * 0.22f;
    }

    /**
     * Returns 1 inside the circle and fades linearly to 0 at the radius; with radius 32 the fade
     * width is max(5, 5.33) = 5.33, so it starts near 26.7 blocks.
     */
    static float edgeScale(double x, double z) {
        float dist = (float) Math.sqrt(Mth.square(x - centerX) + Mth.square(z - centerZ));
        float fade = Math.max(5.0f, radius / 6.0f);
        return 1.0f - Mth.clamp((dist - (radius - fade)) / fade, 0.0f, 1.0f);
    }
}
