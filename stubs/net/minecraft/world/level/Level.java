/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.PlainWorldGenerator;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

// Blocks live in the loaded chunks. Sky light is full from the motion-blocking height up and
// none below; block light falls off by one per block (taxicab) from each emitting block. The biome
// of a column comes from the world generator when the chunks have one, else it is the level's own.
// Two levels may share blocks, entities and time (the integrated server's overworld and the client's).
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    private static final int MAX_LIGHT = 15;
    private static final long DAY_TICKS = 24000L;
    private static final int WATER_DELAY = 5;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Holder<Biome> biome;
    private final int seaLevel;
    private final ChunkSource chunkSource;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final RandomSource random = RandomSource.create();
    protected final List<Entity> entities;
    protected final LevelData levelData;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, Holder<Biome> biome, int seaLevel) {
        this(dimension, dimensionType, biome, seaLevel, new ChunkSource(dimensionType.minY(), dimensionType.height(), null),
                new LevelData(), new ArrayList<>());
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, Holder<Biome> biome, int seaLevel,
                    ChunkSource chunkSource, LevelData levelData, List<Entity> entities) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.biome = biome;
        this.seaLevel = seaLevel;
        this.chunkSource = chunkSource;
        this.levelData = levelData;
        this.entities = entities;
    }

    // Another level over the same blocks, entities, time and weather.
    protected Level(Level shared) {
        this(shared.dimension, shared.dimensionType, shared.biome, shared.seaLevel, shared.chunkSource, shared.levelData,
                shared.entities);
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        PlainWorldGenerator generator = chunkSource.generator();
        return generator != null ? generator.biomeAt(pos.getX(), pos.getZ()) : biome;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public int getMinY() {
        return dimensionType.minY();
    }

    public int getMaxY() {
        return getMinY() + dimensionType.height() - 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()) || !hasChunkAt(pos)) return EmptyBlockGetter.INSTANCE.getBlockState(pos);
        return getChunk(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return chunkSource.blockEntities().get(pos);
    }

    // Water at the block and its neighbours takes a flow step a few ticks later. A block that keeps a block entity
    // gets a new one when it is placed, and keeps it while only its state changes.
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        if (!(state.getBlock() instanceof EntityBlock block)) chunkSource.blockEntities().remove(pos);
        else if (getBlockState(pos).getBlock() != block) chunkSource.blockEntities().put(pos.immutable(), block.newBlockEntity(pos, state));
        getChunk(pos).setBlockState(pos, state);
        scheduleWater(pos);
        for (Direction side : Direction.values()) scheduleWater(pos.offset(side.getStepX(), side.getStepY(), side.getStepZ()));
        // This returns true even when the new state is the same as the old one; the game's
        // setBlock returns false then.
        return true;
    }

    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntity> entry : List.copyOf(chunkSource.blockEntities().entrySet())) {
            entry.getValue().tick(this, entry.getKey(), getBlockState(entry.getKey()));
        }
    }

    private void scheduleWater(BlockPos pos) {
        if (getFluidState(pos).is(FluidTags.WATER)) chunkSource.scheduleFluidTick(pos, getGameTime() + WATER_DELAY);
    }

    // The flow steps that are due: water flows as the game's does, down while it can, else out to
    // the sides an eighth lower per block; flowing water that has lost its feed dries up.
    protected void tickFluids() {
        for (BlockPos pos : chunkSource.takeDueFluidTicks(getGameTime())) {
            FluidState fluid = getFluidState(pos);
            if (!fluid.is(FluidTags.WATER)) continue;
            if (!fluid.isSource()) {
                FluidState now = fedWater(pos);
                if (now != fluid) setBlockAndUpdate(pos, now.isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.stateFor(now));
                if (now.isEmpty()) continue;
                fluid = now;
            }
            BlockPos below = pos.below();
            FluidState under = getFluidState(below);
            if (holdsWater(below) || under.is(FluidTags.WATER) && !under.isSource()) {
                FluidState falling = Fluids.WATER.getFlowing(8, true);
                if (under != falling) setBlockAndUpdate(below, Blocks.WATER.stateFor(falling));
                continue;
            }
            int amount = fluid.getAmount() - 1;
            if (amount < 1) continue;
            // Water spreads here to every open side, where the game's water prefers the sides that
            // lead to the nearest drop within a few blocks.
            for (Direction side : Direction.values()) {
                if (side.getStepY() != 0) continue;
                BlockPos next = pos.offset(side.getStepX(), 0, side.getStepZ());
                FluidState there = getFluidState(next);
                boolean weaker = there.is(FluidTags.WATER) && !there.isSource() && !there.getValue(FlowingFluid.FALLING)
                        && there.getAmount() < amount;
                if (holdsWater(next) || weaker) setBlockAndUpdate(next, Blocks.WATER.stateFor(Fluids.WATER.getFlowing(amount, false)));
            }
        }
    }

    // What non-source water becomes from its neighbours: falling under water, else an eighth below
    // the fullest water beside it, else nothing.
    private FluidState fedWater(BlockPos pos) {
        if (getFluidState(pos.above()).is(FluidTags.WATER)) return Fluids.WATER.getFlowing(8, true);
        int amount = 0;
        for (Direction side : Direction.values()) {
            if (side.getStepY() != 0) continue;
            FluidState next = getFluidState(pos.offset(side.getStepX(), 0, side.getStepZ()));
            if (next.is(FluidTags.WATER)) amount = Math.max(amount, next.getAmount());
        }
        // Water never becomes a source here: the game makes a new source where two sources meet
        // over solid ground or water.
        return amount > 1 ? Fluids.WATER.getFlowing(amount - 1, false) : Fluids.EMPTY.defaultFluidState();
    }

    // Water may flow into loaded air and into blocks without collision or fluid (plants, torches).
    private boolean holdsWater(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()) || !hasChunkAt(pos)) return false;
        BlockState state = getBlockState(pos);
        // Only the collision shape decides, and the block is replaced with no drop; the game keeps
        // water out of some shapeless blocks, such as signs and sugar cane, and drops what it
        // washes away.
        return state.getFluidState().isEmpty() && state.getCollisionShape(this, pos).isEmpty();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (!hasChunk(x >> 4, z >> 4)) return getMinY();
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType.hasSkyLight()) return 0;
            return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? MAX_LIGHT : 0;
        }
        int[] light = {0};
        for (int cx = (pos.getX() >> 4) - 1; cx <= (pos.getX() >> 4) + 1; cx++) {
            for (int cz = (pos.getZ() >> 4) - 1; cz <= (pos.getZ() >> 4) + 1; cz++) {
                if (!hasChunk(cx, cz)) continue;
                getChunk(cx, cz).forEachLightSource((source, emission) -> {
                    // Blocks in between don't stop the light here, unlike the game's flood fill,
                    // so light passes through walls. For example, a source of 14 that is 5 blocks
                    // away across a wall still gives 9.
                    int distance = Math.abs(source.getX() - pos.getX()) + Math.abs(source.getY() - pos.getY())
                            + Math.abs(source.getZ() - pos.getZ());
                    light[0] = Math.max(light[0], emission - distance);
                });
            }
        }
        return light[0];
    }

    public boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= MAX_LIGHT;
    }

    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        return getBiome(pos).value().getPrecipitationAt(pos, seaLevel) == Biome.Precipitation.RAIN;
    }

    // Blocks only: true when no block collision box overlaps the given box.
    public boolean noCollision(AABB box) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    pos.set(x, y, z);
                    boolean[] overlaps = {false};
                    int bx = x, by = y, bz = z;
                    getBlockState(pos).getCollisionShape(this, pos).forAllBoxes((x1, y1, z1, x2, y2, z2) ->
                            overlaps[0] |= bx + x1 < box.maxX && bx + x2 > box.minX
                                    && by + y1 < box.maxY && by + y2 > box.minY
                                    && bz + z1 < box.maxZ && bz + z2 > box.minZ);
                    if (overlaps[0]) return false;
                }
            }
        }
        return true;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return levelData.gameTime;
    }

    public float getRainLevel(float partialTick) {
        return Mth.lerp(partialTick, levelData.oRainLevel, levelData.rainLevel);
    }

    public void setRainLevel(float level) {
        // There is no clamping here; the game limits the rain level to 0..1, but this keeps any
        // value as given.
        levelData.oRainLevel = level;
        levelData.rainLevel = level;
    }

    public float getThunderLevel(float partialTick) {
        return Mth.lerp(partialTick, levelData.oThunderLevel, levelData.thunderLevel) * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        // As with rain, the thunder level is stored unclamped, where the game limits it to 0..1.
        levelData.oThunderLevel = level;
        levelData.thunderLevel = level;
    }

    // Only the client's level draws the flash.
    public void setSkyFlashTime(int time) {
    }

    public boolean isRaining() {
        return getRainLevel(1f) > 0.2f;
    }

    public boolean isThundering() {
        return getThunderLevel(1f) > 0.9f;
    }

    // 0 in full daylight up to 11 at night; rain and thunder darken the sky further. As the game
    // does, the sun is highest at day time 6000 and lowest at 18000.
    public int getSkyDarken() {
        double day = Mth.frac(Math.floorMod(levelData.dayTime, DAY_TICKS) / (double) DAY_TICKS - 0.25);
        float dayFraction = dimensionType.hasFixedTime() ? 0f : (float) ((day * 2.0 + (0.5 - Math.cos(day * Math.PI) / 2.0)) / 3.0);
        float brightness = Mth.clamp(Mth.cos(dayFraction * Mth.TWO_PI) * 2f + 0.5f, 0f, 1f);
        brightness *= 1f - getRainLevel(1f) * 5f / 16f;
        brightness *= 1f - getThunderLevel(1f) * 5f / 16f;
        return (int) ((1f - brightness) * 11f);
    }

    public boolean isBrightOutside() {
        return !dimensionType.hasFixedTime() && getSkyDarken() < 4;
    }

    public boolean addFreshEntity(Entity entity) {
        // This returns true even when the entity was already in the list; the game refuses an
        // entity whose UUID is already present and returns false.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    // Vehicles and lone entities tick themselves, then riders follow their vehicles; removed ones go.
    protected void tickEntities() {
        List<Entity> all = List.copyOf(entities);
        for (Entity entity : all) {
            if (entity.getVehicle() != null && entity.getVehicle().isRemoved()) entity.stopRiding();
            if (!entity.isRemoved() && !entity.isPassenger()) entity.tick();
        }
        for (Entity entity : all) {
            if (!entity.isRemoved() && entity.isPassenger()) entity.rideTick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Only the entity's position is tested, with inclusive bounds, not its bounding box as
            // in the game, so an entity whose box reaches into the area but whose feet are outside
            // it is missed.
            if (type.isInstance(entity)
                    && entity.getX() >= area.minX && entity.getX() <= area.maxX
                    && entity.getY() >= area.minY && entity.getY() <= area.maxY
                    && entity.getZ() >= area.minZ && entity.getZ() <= area.maxZ) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // Walks the blocks along the segment in order and stops at the first shape box it enters.
    public HitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = dx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double deltaY = dy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        // An axis the segment does not move along is never crossed (and infinity times 0 is NaN).
        double nextX = dx == 0 ? Double.POSITIVE_INFINITY : deltaX * (dx > 0 ? x + 1 - from.x : from.x - x);
        double nextY = dy == 0 ? Double.POSITIVE_INFINITY : deltaY * (dy > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = dz == 0 ? Double.POSITIVE_INFINITY : deltaZ * (dz > 0 ? z + 1 - from.z : from.z - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            VoxelShape shape = context.blockShape(getBlockState(pos), this, pos);
            double[] hit = {Double.POSITIVE_INFINITY};
            int bx = x, by = y, bz = z;
            shape.forAllBoxes((x1, y1, z1, x2, y2, z2) -> hit[0] = Math.min(hit[0], enter(from, dx, dy, dz,
                    bx + x1, by + y1, bz + z1, bx + x2, by + y2, bz + z2)));
            if (hit[0] <= 1.0) {
                return new HitResult(HitResult.Type.BLOCK, from.add(dx * hit[0], dy * hit[0], dz * hit[0]));
            }
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) return new HitResult(HitResult.Type.MISS, to);
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
    }

    // Fraction of the segment where it enters the box, or infinity if it misses it.
    private static double enter(Vec3 from, double dx, double dy, double dz,
                                double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double near = 0.0;
        double far = 1.0;
        double[][] slabs = {{from.x, dx, minX, maxX}, {from.y, dy, minY, maxY}, {from.z, dz, minZ, maxZ}};
        for (double[] slab : slabs) {
            if (slab[1] == 0) {
                if (slab[0] < slab[2] || slab[0] > slab[3]) return Double.POSITIVE_INFINITY;
                continue;
            }
            double t1 = (slab[2] - slab[0]) / slab[1];
            double t2 = (slab[3] - slab[0]) / slab[1];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return Double.POSITIVE_INFINITY;
        }
        return near;
    }
}
