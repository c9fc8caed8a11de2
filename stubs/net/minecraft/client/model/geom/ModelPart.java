/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;

import org.joml.Quaternionf;

/** One node of a model: its boxes, its children and its pose (offset in pixels, rotation in radians). */
public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** A box in pixels; the inflation is kept out of the stored bounds. */
    public static class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float dimX, float dimY, float dimZ,
                    float growX, float growY, float growZ, boolean mirror, float texScaleU, float texScaleV,
                    Set<Direction> visibleFaces) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + dimX;
            this.maxY = y + dimY;
            this.maxZ = z + dimZ;
        }
    }
}
