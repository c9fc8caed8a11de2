/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.levelgen;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The stand-in's world: an island about 400 blocks across around the origin, generated per chunk
 * from the seed (the seed moves borders, hills, plants and trees; the layout stays). Plains in the
 * middle with a lake to the south-west, a spring falling into a pond just north-west of the spawn
 * and a river running north-south east of the spawn; around
 * them, by direction from the origin (z grows to the south): desert east, flower forest south-east,
 * sunflower plains and an ocean bay south, swamp south-west, snowy plains west, snowy taiga and
 * taiga north-west, forest north, birch forest north-east (snow lies in drifts of one to three
 * layers); a beach all round, with rocky stretches, and ocean outside.
 * Chunks from -16 to 15 on each axis exist; the water surface is the top of y 62 (sea level 63).
 */
public class PlainWorldGenerator {
    public static final int SEA_LEVEL = 63;
    private static final int WATER_TOP = SEA_LEVEL - 1;
    private static final int NO_WATER = Integer.MIN_VALUE;
    private static final int CHUNK_RADIUS = 16;
    private static final int TREE_CELL = 6;

    public enum Kind {
        PLAINS(Biomes.PLAINS, true, 0.8f, BiomeTags.HAS_VILLAGE_PLAINS),
        SUNFLOWER_PLAINS(Biomes.SUNFLOWER_PLAINS, true, 0.8f),
        FLOWER_FOREST(Biomes.FLOWER_FOREST, true, 0.7f, BiomeTags.IS_FOREST),
        FOREST(Biomes.FOREST, true, 0.7f, BiomeTags.IS_FOREST),
        BIRCH_FOREST(Biomes.BIRCH_FOREST, true, 0.6f, BiomeTags.IS_FOREST),
        TAIGA(Biomes.TAIGA, true, 0.25f, BiomeTags.IS_TAIGA),
        SNOWY_TAIGA(Biomes.SNOWY_TAIGA, true, -0.5f, BiomeTags.IS_TAIGA, BiomeTags.HAS_IGLOO),
        SNOWY_PLAINS(Biomes.SNOWY_PLAINS, true, 0.0f, BiomeTags.HAS_IGLOO),
        DESERT(Biomes.DESERT, false, 2.0f, BiomeTags.HAS_DESERT_PYRAMID),
        SWAMP(Biomes.SWAMP, true, 0.8f, BiomeTags.HAS_SWAMP_HUT),
        RIVER(Biomes.RIVER, true, 0.5f, BiomeTags.IS_RIVER),
        BEACH(Biomes.BEACH, true, 0.8f, BiomeTags.IS_BEACH),
        SNOWY_BEACH(Biomes.SNOWY_BEACH, true, 0.05f, BiomeTags.IS_BEACH),
        OCEAN(Biomes.OCEAN, true, 0.5f, BiomeTags.IS_OCEAN);

        public final Holder<Biome> holder;

        @SafeVarargs
        Kind(ResourceKey<Biome> key, boolean precipitation, float temperature, TagKey<Biome>... tags) {
            // Each biome holder carries only the tags listed for its kind, so a kind with none,
            // such as SUNFLOWER_PLAINS, is in no tag at all. In the game, every overworld biome
            // also belongs to many other tags, such as is_overworld.
            this.holder = new Holder<>(key, new Biome(precipitation, temperature), Set.of(tags));
        }

        boolean snowy() {
            return this == SNOWY_TAIGA || this == SNOWY_PLAINS || this == SNOWY_BEACH;
        }
    }

    // Land sectors by direction (degrees from +x towards +z), their height offset and tree chance.
    private static final Kind[] SECTORS = {Kind.DESERT, Kind.FLOWER_FOREST, Kind.SUNFLOWER_PLAINS, Kind.SWAMP,
            Kind.SNOWY_PLAINS, Kind.SNOWY_TAIGA, Kind.TAIGA, Kind.FOREST, Kind.BIRCH_FOREST};
    private static final double[] SECTOR_START = {340, 20, 55, 105, 145, 185, 225, 260, 300};
    private static final double[] SECTOR_OFFSET = {1.0, 0.0, -0.5, -4.2, 1.0, 3.0, 3.0, 1.0, 0.5};
    private static final double[] SECTOR_ROUGHNESS = {1.0, 1.0, 0.8, 0.35, 0.9, 1.3, 1.3, 1.0, 1.0};
    private static final int POND_X = -11;
    private static final int POND_Z = -7;
    private static final double LAKE_X = -32;
    private static final double LAKE_Z = 28;

    private final long seed;
    private final double riverPhase1;
    private final double riverPhase2;

    public PlainWorldGenerator(long seed) {
        this.seed = seed;
        this.riverPhase1 = hash01(1, 2, 3) * Math.PI * 2;
        this.riverPhase2 = hash01(4, 5, 6) * Math.PI * 2;
    }

    public long seed() {
        return seed;
    }

    /**
     * Only the 32 by 32 chunks around the origin count as in bounds here. The game's overworld
     * goes on generating chunks far beyond this range.
     */
    public boolean inBounds(int chunkX, int chunkZ) {
        return chunkX >= -CHUNK_RADIUS && chunkX < CHUNK_RADIUS && chunkZ >= -CHUNK_RADIUS && chunkZ < CHUNK_RADIUS;
    }

    public Holder<Biome> biomeAt(int x, int z) {
        return column(x, z).kind.holder;
    }

    // Stands on the ground at the origin, in the plains.
    public BlockPos spawn() {
        return new BlockPos(0, column(0, 0).ground + 1, 0);
    }

    // ---- columns: biome, ground height and water ----

    private record Column(Kind kind, int ground, int water, boolean lake) {
        boolean dry() {
            return water == NO_WATER;
        }
    }

    private Column column(int x, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        if (r > 300) return new Column(Kind.OCEAN, 40, WATER_TOP, false);
        double angle = Math.toDegrees(Math.atan2(z, x)) + 14 * noise(x, z, 70, 1);
        angle = ((angle % 360) + 360) % 360;
        double coast = 205 + 12 * ringNoise(angle, 200, 40, 2) - 90 * Math.max(0, 1 - square(angleDistance(angle, 80) / 32));
        if (r > coast) {
            int ground = (int) Math.max(40, Math.floor(61.5 - (r - coast) * 0.5 + 1.5 * noise(x, z, 11, 3)));
            return new Column(Kind.OCEAN, Math.min(ground, 61), WATER_TOP, false);
        }
        double plainsRadius = 70 + 8 * ringNoise(angle, 70, 30, 4);
        double centre = smoothstep(plainsRadius - 20, plainsRadius + 10, r);
        double offset = blend(SECTOR_OFFSET, angle) * centre;
        double rough = 1 + (blend(SECTOR_ROUGHNESS, angle) - 1) * centre;
        Kind kind = r < plainsRadius ? Kind.PLAINS : sector(angle);
        double height = 66.5 + offset + rough * (2.5 * noise(x, z, 40, 5) + 1.2 * noise(x, z, 13, 6));
        if (kind == Kind.DESERT) height += 1.5 * noise(x, z, 9, 7);
        // Land falls towards the shore; the last nine blocks are beach.
        height = WATER_TOP + 0.5 + (height - WATER_TOP - 0.5) * smoothstep(0, 28, coast - r);
        if (coast - r < 9) kind = kind.snowy() ? Kind.SNOWY_BEACH : Kind.BEACH;
        int ground = (int) Math.floor(height);
        boolean lake = false;
        // The river: a meandering channel running north-south through the island into the bay.
        double riverX = 38 + 12 * Math.sin(z / 23.0 + riverPhase1) + 5 * Math.sin(z / 9.5 + riverPhase2);
        double river = Math.abs(x - riverX) * 0.9;
        if (river < 9) ground = Math.min(ground, channel(river, 4.5, 2.5));
        if (river < 6 && coast - r > 2) kind = Kind.RIVER;
        // The lake south-west of the spawn.
        double lakeRadius = 11 + 2 * ringNoise(Math.toDegrees(Math.atan2(z - LAKE_Z, x - LAKE_X)), 12, 8, 8);
        double toLake = Math.hypot(x - LAKE_X, z - LAKE_Z);
        if (toLake < lakeRadius + 5) {
            ground = Math.min(ground, channel(toLake, lakeRadius, 3.0 * (1 - square(toLake / lakeRadius))));
            lake = toLake < lakeRadius;
        }
        return new Column(kind, ground, ground < WATER_TOP ? WATER_TOP : NO_WATER, lake);
    }

    // Ground inside a channel of the given half width (deepest in the middle) and on its banks.
    private static int channel(double distance, double halfWidth, double depth) {
        if (distance < halfWidth) return WATER_TOP - 1 - (int) Math.round(Math.max(0, depth) * (1 - distance / halfWidth));
        return (int) Math.floor(WATER_TOP + 0.5 + (distance - halfWidth) * 0.9);
    }

    private static Kind sector(double angle) {
        if (angle >= SECTOR_START[0] || angle < SECTOR_START[1]) return SECTORS[0];
        for (int i = SECTORS.length - 1; i >= 1; i--) {
            if (angle >= SECTOR_START[i]) return SECTORS[i];
        }
        return SECTORS[0];
    }

    // A value per sector, interpolated linearly between sector middles around the circle.
    private static double blend(double[] values, double angle) {
        int n = SECTORS.length;
        for (int i = 0; i < n; i++) {
            double from = middle(i);
            double span = ((middle((i + 1) % n) - from) % 360 + 360) % 360;
            double along = ((angle - from) % 360 + 360) % 360;
            if (along <= span) return values[i] + (values[(i + 1) % n] - values[i]) * along / span;
        }
        return values[0];
    }

    private static double middle(int i) {
        double start = SECTOR_START[i];
        double end = SECTOR_START[(i + 1) % SECTORS.length];
        double span = ((end - start) % 360 + 360) % 360;
        return (start + span / 2) % 360;
    }

    private static double angleDistance(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    // ---- chunk generation ----

    public void generate(LevelChunk chunk, int chunkX, int chunkZ, int minY) {
        Writer out = new Writer(chunk, chunkX << 4, chunkZ << 4);
        Column[] columns = new Column[256];
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int x = out.x0 + dx;
                int z = out.z0 + dz;
                Column c = column(x, z);
                columns[dz << 4 | dx] = c;
                ground(out, c, x, z, minY);
                plants(out, c, x, z);
            }
        }
        trees(out);
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                if (columns[dz << 4 | dx].kind.snowy()) snow(out, out.x0 + dx, out.z0 + dz);
            }
        }
        spring(out, minY);
    }

    // ---- a spring near the spawn: water runs out of a rock face and falls into a pond ----

    // The spring's source block in the rock; it starts to flow once its chunk is generated.
    public BlockPos spring() {
        return new BlockPos(POND_X, column(POND_X, POND_Z).ground + 6, POND_Z - 2);
    }

    // A flat patch at the pond's ground height g: a 5x4 pond two deep whose surface is one below
    // g, with a 3x2 rock seven high on its north side holding the source.
    private void spring(Writer out, int minY) {
        int g = column(POND_X, POND_Z).ground;
        for (int x = POND_X - 3; x <= POND_X + 3; x++) {
            for (int z = POND_Z - 4; z <= POND_Z + 3; z++) {
                if (!out.inside(x, z)) continue;
                boolean rock = Math.abs(x - POND_X) <= 1 && z >= POND_Z - 3 && z <= POND_Z - 2;
                boolean pond = Math.abs(x - POND_X) <= 2 && z >= POND_Z - 1 && z <= POND_Z + 2;
                for (int y = Math.max(minY, g - 6); y <= g + 10; y++) {
                    BlockState state = Blocks.AIR.defaultBlockState();
                    if (rock && y <= g + 7) state = Blocks.STONE.defaultBlockState();
                    else if (pond && y < g - 2) state = Blocks.DIRT.defaultBlockState();
                    else if (pond && y < g) state = Blocks.WATER.defaultBlockState();
                    else if (!pond && y < g) state = Blocks.DIRT.defaultBlockState();
                    else if (!pond && y == g) state = Blocks.GRASS_BLOCK.defaultBlockState();
                    out.set(x, y, z, state);
                }
            }
        }
        BlockPos source = spring();
        out.set(source.getX(), source.getY(), source.getZ(), Blocks.WATER.defaultBlockState());
    }

    private void ground(Writer out, Column c, int x, int z, int minY) {
        int g = c.ground;
        BlockState top;
        BlockState under;
        int depth = 3;
        BlockState deep = Blocks.STONE.defaultBlockState();
        if (!c.dry()) {
            boolean gravel = noise(x, z, 6, 9) < -0.2;
            top = c.kind == Kind.SWAMP ? Blocks.DIRT.defaultBlockState()
                    : gravel ? Blocks.GRAVEL.defaultBlockState() : Blocks.SAND.defaultBlockState();
            under = c.kind == Kind.SWAMP || c.lake ? Blocks.DIRT.defaultBlockState() : Blocks.SAND.defaultBlockState();
        } else if ((c.kind == Kind.BEACH || c.kind == Kind.SNOWY_BEACH) && noise(x, z, 20, 13) > 0.3) {
            // Rocky stretches of shore.
            top = Blocks.STONE.defaultBlockState();
            under = top;
        } else if (c.kind == Kind.DESERT || c.kind == Kind.BEACH || c.kind == Kind.SNOWY_BEACH) {
            top = Blocks.SAND.defaultBlockState();
            under = Blocks.SAND.defaultBlockState();
            deep = Blocks.SANDSTONE.defaultBlockState();
        } else {
            boolean podzol = (c.kind == Kind.TAIGA || c.kind == Kind.SNOWY_TAIGA) && noise(x, z, 7, 10) > 0.3;
            top = podzol ? Blocks.PODZOL.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
            under = Blocks.DIRT.defaultBlockState();
        }
        BlockState stone = Blocks.STONE.defaultBlockState();
        for (int y = minY; y < g - depth - 3; y++) out.set(x, y, z, stone);
        for (int y = Math.max(minY, g - depth - 3); y < g - depth; y++) out.set(x, y, z, deep);
        for (int y = Math.max(minY, g - depth); y < g; y++) out.set(x, y, z, under);
        out.set(x, g, z, top);
        for (int y = g + 1; y <= c.water; y++) out.set(x, y, z, Blocks.WATER.defaultBlockState());
    }

    private void plants(Writer out, Column c, int x, int z) {
        double v = hash01(x, z, 20);
        double pick = hash01(x, z, 21);
        int y = c.ground + 1;
        if (!c.dry()) {
            double seagrass = switch (c.kind) {
                case RIVER -> 0.2;
                case SWAMP -> 0.15;
                case OCEAN -> c.water - c.ground >= 2 ? 0.1 : 0;
                default -> 0.12;
            };
            if (v < seagrass) out.set(x, y, z, Blocks.SEAGRASS.defaultBlockState());
            double pads = c.kind == Kind.SWAMP ? 0.07 : c.lake ? 0.04 : 0;
            if (pick < pads) out.set(x, c.water + 1, z, Blocks.LILY_PAD.defaultBlockState());
            return;
        }
        double grass;
        double tall;
        double flowers;
        switch (c.kind) {
            case PLAINS -> { grass = 0.30; tall = 0.045; flowers = 0.045; }
            case SUNFLOWER_PLAINS -> { grass = 0.25; tall = 0.05; flowers = 0.12; }
            case FLOWER_FOREST -> { grass = 0.10; tall = 0.02; flowers = 0.25; }
            case FOREST, BIRCH_FOREST -> { grass = 0.20; tall = 0.02; flowers = 0.02; }
            case TAIGA -> { grass = 0.25; tall = 0; flowers = 0; }
            case SWAMP -> { grass = 0.20; tall = 0.01; flowers = 0; }
            case DESERT -> {
                if (v < 0.004 && Math.abs(x) + Math.abs(z) > 8) {
                    int height = 1 + (int) (pick * 3);
                    for (int i = 0; i < height; i++) out.set(x, y + i, z, Blocks.CACTUS.defaultBlockState());
                } else if (v < 0.012) {
                    out.set(x, y, z, Blocks.DEAD_BUSH.defaultBlockState());
                }
                return;
            }
            default -> { return; }
        }
        if (v < flowers) {
            Block[] kinds = {Blocks.DANDELION, Blocks.POPPY, Blocks.OXEYE_DAISY, Blocks.AZURE_BLUET, Blocks.CORNFLOWER, Blocks.ALLIUM};
            int count = c.kind == Kind.FLOWER_FOREST ? kinds.length : 4;
            out.set(x, y, z, kinds[(int) (pick * count)].defaultBlockState());
        } else if (v < flowers + tall) {
            out.set(x, y, z, Blocks.TALL_GRASS.defaultBlockState());
            out.set(x, y + 1, z, Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        } else if (v < flowers + tall + grass) {
            boolean fern = c.kind == Kind.TAIGA ? pick < 0.6 : pick < 0.05;
            out.set(x, y, z, (fern ? Blocks.FERN : Blocks.SHORT_GRASS).defaultBlockState());
        }
    }

    // ---- trees: one chance per 6x6 cell, placed by every chunk they reach into ----

    private void trees(Writer out) {
        int fromX = Math.floorDiv(out.x0 - 3 - TREE_CELL, TREE_CELL);
        int toX = Math.floorDiv(out.x0 + 18, TREE_CELL);
        int fromZ = Math.floorDiv(out.z0 - 3 - TREE_CELL, TREE_CELL);
        int toZ = Math.floorDiv(out.z0 + 18, TREE_CELL);
        for (int i = fromX; i <= toX; i++) {
            for (int j = fromZ; j <= toZ; j++) {
                int x = i * TREE_CELL + (int) (hash01(i, j, 31) * 4);
                int z = j * TREE_CELL + (int) (hash01(i, j, 32) * 4);
                if (x < out.x0 - 3 || x > out.x0 + 18 || z < out.z0 - 3 || z > out.z0 + 18) continue;
                if ((long) x * x + (long) z * z < 64 || Math.abs(x - POND_X) < 7 && Math.abs(z - POND_Z) < 7) continue;
                Column c = column(x, z);
                if (!c.dry()) continue;
                double chance = switch (c.kind) {
                    case FOREST, BIRCH_FOREST -> 0.55;
                    case TAIGA -> 0.5;
                    case SNOWY_TAIGA -> 0.45;
                    case FLOWER_FOREST -> 0.3;
                    case SWAMP -> 0.22;
                    case SNOWY_PLAINS -> 0.05;
                    case PLAINS -> 0.03;
                    case SUNFLOWER_PLAINS -> 0.02;
                    default -> 0;
                };
                if (hash01(i, j, 33) >= chance) continue;
                double type = hash01(i, j, 34);
                int extra = (int) (hash01(i, j, 35) * 3);
                int y = c.ground + 1;
                switch (c.kind) {
                    case TAIGA, SNOWY_TAIGA, SNOWY_PLAINS -> spruce(out, x, y, z, 7 + extra + (type < 0.5 ? 1 : 0));
                    case BIRCH_FOREST -> blob(out, x, y, z, 5 + extra, Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES, false);
                    case FOREST -> blob(out, x, y, z, type < 0.3 ? 5 + extra : 4 + extra,
                            type < 0.3 ? Blocks.BIRCH_LOG : Blocks.OAK_LOG, type < 0.3 ? Blocks.BIRCH_LEAVES : Blocks.OAK_LEAVES, false);
                    case FLOWER_FOREST -> blob(out, x, y, z, 4 + extra,
                            type < 0.5 ? Blocks.BIRCH_LOG : Blocks.OAK_LOG, type < 0.5 ? Blocks.BIRCH_LEAVES : Blocks.OAK_LEAVES, false);
                    case SWAMP -> blob(out, x, y, z, 5 + (extra > 1 ? 1 : 0), Blocks.OAK_LOG, Blocks.OAK_LEAVES, true);
                    default -> blob(out, x, y, z, 4 + extra, Blocks.OAK_LOG, Blocks.OAK_LEAVES, false);
                }
            }
        }
    }

    // Oak-like: leaves two wide round the top of the trunk, one wide above it; swamp trees get vines.
    private void blob(Writer out, int x, int y, int z, int height, Block log, Block leaves, boolean vines) {
        int top = y + height - 1;
        for (int yy = top - 2; yy <= top + 1; yy++) {
            int r = yy >= top ? 1 : vines ? 3 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
                    if (corner && (yy >= top || r == 3 || hash01(x + dx, yy * 31 + z + dz, 40) < 0.5)) continue;
                    out.soft(x + dx, yy, z + dz, leaves.defaultBlockState());
                    if (vines && yy == top - 2 && (Math.abs(dx) == r || Math.abs(dz) == r)
                            && hash01(x + dx, z + dz, 41) < 0.3) {
                        int length = 1 + (int) (hash01(x + dx, z + dz, 42) * 3);
                        for (int i = 1; i <= length; i++) out.soft(x + dx, yy - i, z + dz, Blocks.VINE.defaultBlockState());
                    }
                }
            }
        }
        for (int yy = y; yy <= top; yy++) out.set(x, yy, z, log.defaultBlockState());
    }

    // A cone of spruce leaves from two above the ground up to one above the trunk.
    private void spruce(Writer out, int x, int y, int z, int height) {
        int top = y + height - 1;
        for (int yy = top + 1; yy >= y + 2; yy--) {
            int i = top + 1 - yy;
            int r = i == 0 ? 0 : (i % 2 == 1 ? 1 : 2) + (i >= 5 ? 1 : 0);
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (r > 1 && Math.abs(dx) == r && Math.abs(dz) == r) continue;
                    out.soft(x + dx, yy, z + dz, Blocks.SPRUCE_LEAVES.defaultBlockState());
                }
            }
        }
        for (int yy = y; yy <= top; yy++) out.set(x, yy, z, Blocks.SPRUCE_LOG.defaultBlockState());
    }

    // Snow on the top block of the column (ground or leaves); snowy grass under it.
    private void snow(Writer out, int x, int z) {
        int y = out.chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockState top = out.get(x, y, z);
        if (!top.getFluidState().isEmpty() || top.getBlock() instanceof VegetationBlock || top.is(Blocks.CACTUS)) return;
        if (top.hasProperty(BlockStateProperties.SNOWY)) out.set(x, y, z, top.setValue(BlockStateProperties.SNOWY, true));
        if (top.is(Blocks.VINE)) return;
        // On the ground the snow lies one to three layers deep, in drifts.
        double drift = top.is(BlockTags.LEAVES) ? -1 : noise(x, z, 6, 12);
        out.set(x, y + 1, z, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, drift > 0.3 ? 3 : drift > -0.2 ? 2 : 1));
    }

    // Writes blocks that fall inside one chunk and ignores the rest.
    private static final class Writer {
        final LevelChunk chunk;
        final int x0;
        final int z0;
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        Writer(LevelChunk chunk, int x0, int z0) {
            this.chunk = chunk;
            this.x0 = x0;
            this.z0 = z0;
        }

        boolean inside(int x, int z) {
            return x >= x0 && x < x0 + 16 && z >= z0 && z < z0 + 16;
        }

        BlockState get(int x, int y, int z) {
            return chunk.getBlockState(pos.set(x, y, z));
        }

        void set(int x, int y, int z, BlockState state) {
            if (inside(x, z)) chunk.setBlockState(pos.set(x, y, z), state);
        }

        // Only into air and plants, as leaves do.
        void soft(int x, int y, int z, BlockState state) {
            if (!inside(x, z)) return;
            BlockState there = get(x, y, z);
            if (there.isAir() || there.getBlock() instanceof VegetationBlock && !there.is(BlockTags.LEAVES)) set(x, y, z, state);
        }
    }

    // ---- seeded noise ----

    private static long mix(long h) {
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    private double hash01(long x, long z, int salt) {
        long h = mix(seed ^ mix(x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + salt * 0x165667B19E3779F9L));
        return (h >>> 11) * 0x1.0p-53;
    }

    // Smooth value noise in [-1, 1] with features about `scale` blocks apart.
    private double noise(double x, double z, double scale, int salt) {
        x /= scale;
        z /= scale;
        long ix = (long) Math.floor(x);
        long iz = (long) Math.floor(z);
        double fx = x - ix;
        double fz = z - iz;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash01(ix, iz, salt);
        double b = hash01(ix + 1, iz, salt);
        double c = hash01(ix, iz + 1, salt);
        double d = hash01(ix + 1, iz + 1, salt);
        double top = a + (b - a) * fx;
        double bottom = c + (d - c) * fx;
        return (top + (bottom - top) * fz) * 2 - 1;
    }

    // Noise along a circle of the given radius, so it joins up all round.
    private double ringNoise(double angle, double radius, double scale, int salt) {
        double a = Math.toRadians(angle);
        return noise(Math.cos(a) * radius, Math.sin(a) * radius, scale, salt);
    }

    private static double smoothstep(double from, double to, double value) {
        double t = Math.clamp((value - from) / (to - from), 0.0, 1.0);
        return t * t * (3 - 2 * t);
    }

    private static double square(double v) {
        return v * v;
    }
}
