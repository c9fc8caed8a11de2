/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.level;

import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import org.jspecify.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    // The client's level this one shares its world with; entities added here live there.
    private final @Nullable Level clientLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
                       Holder<Biome> biome, int seaLevel) {
        super(dimension, dimensionType, biome, seaLevel);
        this.server = server;
        this.clientLevel = null;
    }

    // The integrated server's level over the client's blocks, entities, time and weather.
    public ServerLevel(MinecraftServer server, Level clientLevel) {
        super(clientLevel);
        this.server = server;
        this.clientLevel = clientLevel;
    }

    // Block changes go to the client's level, whose renderer rebuilds their sections, as the game sends them.
    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return clientLevel == null ? super.setBlockAndUpdate(pos, state) : clientLevel.setBlockAndUpdate(pos, state);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (clientLevel == null) return super.addFreshEntity(entity);
        entity.setLevel(clientLevel);
        return clientLevel.addFreshEntity(entity);
    }

    // One server tick: the weather clocks (time, flowing water, block entities and entities are the client level's
    // when the world is shared).
    public void tick() {
        levelData.tickWeather();
        if (clientLevel == null) {
            levelData.gameTime++;
            if (!dimensionType().hasFixedTime()) levelData.dayTime++;
            levelData.tickLevels();
            tickFluids();
            tickBlockEntities();
            tickEntities();
        }
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // Nearest match first: rings of growing distance (in horizontal steps) around the origin,
    // each column sampled every verticalStep blocks through the build height.
    public @Nullable Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> test, BlockPos origin,
                                                                     int radius, int horizontalStep, int verticalStep) {
        for (int ring = 0; ring * horizontalStep <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    // Heights are tried bottom to top here, so the lowest match in a column wins;
                    // the game samples them outward from the origin's height, nearest first.
                    for (int y = getMinY(); y <= getMaxY(); y += verticalStep) {
                        BlockPos pos = new BlockPos(origin.getX() + dx * horizontalStep, y, origin.getZ() + dz * horizontalStep);
                        Holder<Biome> biome = getBiome(pos);
                        if (test.test(biome)) return Pair.of(pos, biome);
                    }
                }
            }
        }
        return null;
    }
}
