/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.model;

import static net.minecraft.client.model.HumanoidModel.box;
import static net.minecraft.client.model.HumanoidModel.part;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** A four-legged animal: a body turned to lie along z, a head in front, four legs 12 pixels long. */
public class QuadrupedModel extends Model<LivingEntityRenderState> {
    public QuadrupedModel() {
        super(new ModelPart(List.of(), Map.of(
                "head", part(0, 4, -8, box(-4, -4, -6, 8, 8, 6, 0)),
                "body", lying(part(0, 5, 2, box(-6, -10, -7, 12, 18, 10, 0))),
                "right_hind_leg", part(-4, 12, 7, box(-2, 0, -2, 4, 12, 4, 0)),
                "left_hind_leg", part(4, 12, 7, box(-2, 0, -2, 4, 12, 4, 0)),
                "right_front_leg", part(-4, 12, -6, box(-2, 0, -2, 4, 12, 4, 0)),
                "left_front_leg", part(4, 12, -6, box(-2, 0, -2, 4, 12, 4, 0)))));
    }

    private static ModelPart lying(ModelPart part) {
        part.xRot = (float) (Math.PI / 2);
        return part;
    }
}
