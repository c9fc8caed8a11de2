/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends Model<? super S>>
        extends EntityRenderer<T, S> {
    protected final M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Takes the entity's yaw and leaves partialTick unused; the game instead interpolates the
        // body's own rotation between ticks.
        state.bodyRot = entity.getYRot();
    }

    /** The model at the entity's feet, turned with its body; model space points y down, its origin 1.5 blocks up. */
    @Override
    public void submit(S state, PoseStack poseStack, ModelFeatureRenderer renderer) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.rotate(new Quaternionf().rotationY((180.0F - state.bodyRot) * Mth.DEG_TO_RAD));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        renderer.renderModel(state, model, poseStack);
        poseStack.popPose();
    }

    /** A renderer's own scale of its model. */
    protected void scale(S state, PoseStack poseStack) {
    }
}
