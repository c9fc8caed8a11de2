/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one textured quad. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    public FacingCameraMode getFacingCameraMode() {
        return FacingCameraMode.LOOKAT_XYZ;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    /** Hands the quad, relative to the camera, to the render state. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf();
        getFacingCameraMode().setRotation(rotation, camera, partialTick);
        if (roll != 0.0F) {
            rotation.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        }
        Vec3 cam = camera.position();
        float px = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float py = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
        state.add(getLayer(), px, py, pz, rotation.x, rotation.y, rotation.z, rotation.w, getQuadSize(partialTick),
                getU0(), getU1(), getV0(), getV1(), ARGB.colorFromFloat(alpha, rCol, gCol, bCol), getLightCoords(partialTick));
    }

    /** Which batch a quad is drawn in: blending and the atlas its sprite comes from. */
    public record Layer(String name, boolean translucent, Identifier textureAtlasLocation) {
        public static final Layer OPAQUE = new Layer("opaque", false, AtlasIds.PARTICLES);
        public static final Layer TRANSLUCENT = new Layer("translucent", true, AtlasIds.PARTICLES);
        public static final Layer OPAQUE_TERRAIN = new Layer("opaque_terrain", false, AtlasIds.BLOCKS);
    }

    /** Turns a quad to face the camera. */
    public interface FacingCameraMode {
        /** Faces the camera fully: the quad takes the camera's own orientation. */
        FacingCameraMode LOOKAT_XYZ = (rotation, camera, partialTick) -> {
            Vector3f right = new Vector3f(camera.leftVector()).negate();
            Vector3f back = new Vector3f(camera.forwardVector()).negate();
            rotation.setFromNormalized(new Matrix3f(right, camera.upVector(), back));
        };

        void setRotation(Quaternionf rotation, Camera camera, float partialTick);
    }
}
