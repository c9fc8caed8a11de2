/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The view: where it is, how it is turned, and what it looks through. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Quaternionf rotation = new Quaternionf();
    private final Matrix4f projection = new Matrix4f();
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();
    private Entity entity;
    private FogType fluidInCamera = FogType.NONE;
    private float fov = 70.0F;
    private boolean initialized;
    private boolean panoramicMode;

    /** Follows the entity's eyes, turned the way it looks, seeing through the fluid at its eyes and its level's sky. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        Vec3 feet = entity.getPosition(partialTick);
        // Always at the eyes, whatever the camera type, unlike the game, which moves a
        // third-person camera back along the view.
        position = new Vec3(feet.x, feet.y + entity.getEyeY() - entity.getY(), feet.z);
        // Yaw 0 looks along +z, 90 along -x; a positive pitch looks down.
        rotation.rotationYXZ(Mth.PI - (float) Math.toRadians(entity.getYRot()), (float) Math.toRadians(-entity.getViewXRot(partialTick)), 0.0F);
        FluidState fluid = entity.level().getFluidState(BlockPos.containing(position.x, position.y, position.z));
        // Any fluid in the block counts, whatever its height; the game also checks the fluid
        // surface against the eye height and looks for powder snow.
        fluidInCamera = fluid.is(FluidTags.WATER) ? FogType.WATER : fluid.isEmpty() ? FogType.NONE : FogType.LAVA;
        attributeProbe.tick(entity.level());
        Minecraft mc = Minecraft.getInstance();
        projection.setPerspective(fov * Mth.DEG_TO_RAD, (float) mc.getWindow().getWidth() / mc.getWindow().getHeight(), 0.05F,
                mc.options.getEffectiveRenderDistance() * 64.0F);
        initialized = true;
    }

    public Vec3 position() {
        return position;
    }

    public Entity entity() {
        return entity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPanoramicMode() {
        return panoramicMode;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    public float getFov() {
        return fov;
    }

    public EnvironmentAttributeProbe attributeProbe() {
        return attributeProbe;
    }

    public Vector3fc forwardVector() {
        return new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation);
    }

    public Vector3fc upVector() {
        return new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation);
    }

    public Vector3fc leftVector() {
        return new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    /** Rotation from world to view space (the inverse of the camera's own turn). */
    public Matrix4f getViewRotationMatrix(Matrix4f dest) {
        return dest.rotation(rotation.conjugate(new Quaternionf()));
    }

    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        return dest.set(projection).mul(getViewRotationMatrix(new Matrix4f()));
    }
}
