/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius = 0.5F;

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        extractShadow(entity, state);
        return state;
    }

    /** The round shadow: one piece on each solid block top within the radius, up to 4 blocks below the feet. */
    private void extractShadow(T entity, S state) {
        Level level = entity.level();
        int r = Mth.ceil(shadowRadius);
        BlockPos feet = BlockPos.containing(state.x, state.y, state.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    BlockPos below = feet.offset(dx, -dy - 1, dz);
                    BlockState block = level.getBlockState(below);
                    if (block.isAir()) continue;
                    float alpha = (1.0F - dy / 4.0F) * 0.5F;
                    state.shadowPieces.add(new EntityRenderState.ShadowPiece((float) (below.getX() - state.x),
                            (float) (below.getY() + 1 - state.y), (float) (below.getZ() - state.z),
                            block.getShape(level, below), alpha));
                    break;
                }
            }
        }
    }

    /** Hands the state's models to the feature renderer; a renderer without a model submits nothing. */
    public void submit(S state, PoseStack poseStack, ModelFeatureRenderer renderer) {
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
    }
}
