/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

// Fluids are never hit: NONE is the only fluid mode.
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    Vec3 from() {
        return from;
    }

    Vec3 to() {
        return to;
    }

    VoxelShape blockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos);
    }

    public enum Block {
        VISUAL;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            // VISUAL takes the collision shape here, where the game takes the visual shape.
            return state.getCollisionShape(level, pos);
        }
    }

    public enum Fluid {
        NONE
    }
}
