/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape FULL = box(0, 0, 0, 16, 16, 16);

    private final Identifier id;
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.id = properties.id;
        this.properties = properties;
        this.defaultState = new BlockState(this, properties.values, new HashMap<>());
    }

    // A box given in sixteenths of a block.
    protected static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 == x2 || y1 == y2 || z1 == z2) return EMPTY;
        return new VoxelShape(List.of(new AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16)));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Tags are fixed when the block is built here, whereas in Minecraft they come from data pack
     * tag files and can change on reload.
     */
    public boolean is(TagKey<Block> tag) {
        return properties.tags.contains(tag);
    }

    public boolean isAir() {
        return properties.air;
    }

    public boolean liquid() {
        return properties.liquid;
    }

    public boolean canOcclude() {
        return properties.occlusion;
    }

    public MapColor defaultMapColor() {
        return properties.mapColor;
    }

    /**
     * Ignores the state and gives one fixed fluid per block, whereas Minecraft's waterloggable
     * blocks read it from their WATERLOGGED property.
     */
    public FluidState getFluidState(BlockState state) {
        return properties.fluid;
    }

    // A block with a lit property gives light only while lit.
    public int getLightEmission(BlockState state) {
        return state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT) ? 0 : properties.light;
    }

    public VoxelShape getShape(BlockState state) {
        return properties.shape;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return properties.collision;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }

    // What a block is made of: its id, tags, state properties with default values, shapes, light.
    public static final class Properties {
        private Identifier id;
        private MapColor mapColor = MapColor.NONE;
        private final Set<TagKey<Block>> tags = new HashSet<>();
        private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        private VoxelShape shape = FULL;
        private VoxelShape collision = FULL;
        private boolean occlusion = true;
        private boolean air;
        private boolean liquid;
        private int light;
        private FluidState fluid = Fluids.EMPTY.defaultFluidState();

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(Identifier id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            Collections.addAll(this.tags, tags);
            return this;
        }

        public <T extends Comparable<T>> Properties value(Property<T> property, T defaultValue) {
            values.put(property, defaultValue);
            return this;
        }

        // Outline and collision shape in sixteenths of a block.
        public Properties shape(double x1, double y1, double z1, double x2, double y2, double z2) {
            shape = box(x1, y1, z1, x2, y2, z2);
            collision = shape;
            return this;
        }

        public Properties collision(double x1, double y1, double z1, double x2, double y2, double z2) {
            collision = box(x1, y1, z1, x2, y2, z2);
            return this;
        }

        public Properties noCollision() {
            collision = EMPTY;
            occlusion = false;
            return this;
        }

        public Properties noOcclusion() {
            occlusion = false;
            return this;
        }

        public Properties air() {
            air = true;
            shape = EMPTY;
            return noCollision();
        }

        // A block that is its fluid's source, e.g. water.
        public Properties liquid(FluidState fluid) {
            liquid = true;
            shape = EMPTY;
            return fluid(fluid).noCollision();
        }

        // The fluid the block holds (also for plants that stand in water).
        public Properties fluid(FluidState fluid) {
            this.fluid = fluid;
            return this;
        }

        public Properties lightLevel(int light) {
            this.light = light;
            return this;
        }
    }
}
