/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.Direction;

/**
 * A standing figure 32 pixels tall (y points down, 24 at the feet): a head with a hat layer grown by half a
 * pixel, a body, two arms and two legs. Crouching leans the body forward.
 */
public class HumanoidModel<S extends HumanoidRenderState> extends Model<S> {
    private final ModelPart body;

    public HumanoidModel() {
        super(new ModelPart(List.of(), Map.of(
                "head", part(0, 0, 0, box(-4, -8, -4, 8, 8, 8, 0), box(-4, -8, -4, 8, 8, 8, 0.5F)),
                "body", part(0, 0, 0, box(-4, 0, -2, 8, 12, 4, 0)),
                "right_arm", part(-5, 2, 0, box(-3, -2, -2, 4, 12, 4, 0)),
                "left_arm", part(5, 2, 0, box(-1, -2, -2, 4, 12, 4, 0)),
                "right_leg", part(-1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0)),
                "left_leg", part(1.9F, 12, 0, box(-2, 0, -2, 4, 12, 4, 0)))));
        body = root.getChild("body");
    }

    @Override
    public void setupAnim(S state) {
        body.xRot = state.isCrouching ? 0.5F : 0.0F;
    }

    /** A part at (x, y, z) in pixels with its boxes and no children. */
    static ModelPart part(float x, float y, float z, ModelPart.Cube... cubes) {
        ModelPart part = new ModelPart(List.of(cubes), Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }

    /** A box from its corner and size, grown on every side by grow. */
    static ModelPart.Cube box(float x, float y, float z, float dx, float dy, float dz, float grow) {
        return new ModelPart.Cube(0, 0, x, y, z, dx, dy, dz, grow, grow, grow, false, 64, 64, Set.of(Direction.values()));
    }
}
