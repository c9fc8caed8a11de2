/*
 * Walks a model part tree for shadow casting. Each part first reports itself to ShadowCasters. If
 * it is visible, it applies its own transform on a pushed pose and emits each of its cubes as a
 * box grown by the cube's inflation. It then recurses into its children, so their transforms stack
 * on the parent's, and the push and pop pair leaves the caller's pose stack unchanged.
 */
package dev.norvatec.livinghorizons.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.norvatec.livinghorizons.client.grade.ShadowCasters;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * The caster walk behind the shadow grade: recurses the part tree with the pose transform applied and
 * emits every visible cube grown by the inflation it was built with.
 */
@Mixin(value = ModelPart.class, priority = 500)
abstract class ModelPartMixin implements ShadowCasters.Part {
    @Shadow
    public boolean visible;
    @Shadow
    public boolean skipDraw;

    @Shadow
    @Final
    private List<ModelPart.Cube> cubes;
    @Shadow
    @Final
    private Map<String, ModelPart> children;

    @Shadow
    public abstract void translateAndRotate(PoseStack poseStack);

    @Override
    public void horizons$cast(PoseStack poseStack) {
        // The visit is recorded before the visibility check, so hidden and empty parts are still
        // reported.
        ShadowCasters.visit(this);
        // Hidden parts, and parts with neither cubes nor children, stop here without touching the
        // pose stack; a hidden part also skips all of its children.
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        // skipDraw suppresses only this part's own cubes; its children are still walked under this
        // part's transform.
        if (!skipDraw) {
            Matrix4f pose = poseStack.last().pose();
            for (ModelPart.Cube cube : cubes) {
                ShadowCasters.Grown grown = (ShadowCasters.Grown) cube;
                float gx = grown.horizons$growX();
                float gy = grown.horizons$growY();
                float gz = grown.horizons$growZ();
                // Example: a cube spanning 0 to 4 on x with a growth of 0.5 is emitted from -0.5
                // to 4.5.
                ShadowCasters.cube(pose,
                        cube.minX - gx, cube.minY - gy, cube.minZ - gz,
                        cube.maxX + gx, cube.maxY + gy, cube.maxZ + gz);
            }
        }
        for (ModelPart child : children.values()) {
            ((ShadowCasters.Part) child).horizons$cast(poseStack);
        }
        poseStack.popPose();
    }
}
