package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.math.Quaternionf;
import dev.norvatec.livinghorizons.math.Vector3f;
import dev.norvatec.livinghorizons.mixin.ActiveRenderInfoAccessor;

import java.nio.FloatBuffer;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;

/**
 * Where the camera is and how it is oriented this frame: position, basis, the fluid it is in and
 * the view frustum, recomputed only when the view changes. The basis is derived from the view yaw
 * and pitch alone.
 */
public final class Camera {
    public enum FogType { NONE, WATER, LAVA }

    private static final Camera INSTANCE = new Camera();

    private Vec3d position = Vec3d.field_186680_a;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f left = new Vector3f();
    private final Vector3f up = new Vector3f();
    private final Vector3f forward = new Vector3f();
    private final Vector3f right = new Vector3f();
    private final Vector3f back = new Vector3f();
    private FogType fluid = FogType.NONE;
    private Entity entity;

    // The five view edges as planes, each as {a, b, c, d} with inside where a*x + b*y + c*z + d >= 0.
    private final float[] planes = new float[20];

    // The inputs of the last update; the state is recomputed only when one of them changes.
    private double keyX = Double.NaN;
    private double keyY, keyZ;
    private float keyYawCos, keyYawSin, keyPitch, keyTick;

    private Camera() {
    }

    /**
     * Called every frame. The shared instance is returned, and its vectors change in place on the
     * next update.
     */
    public static Camera get() {
        Minecraft mc = Minecraft.func_71410_x();
        Camera c = INSTANCE;
        // keyX starts as NaN, which equals nothing, so the first call always updates. A new view
        // entity also forces an update even when the view stays still.
        if (c.keyX != Particle.field_70556_an || c.keyY != Particle.field_70554_ao
                || c.keyZ != Particle.field_70555_ap
                || c.keyYawCos != ActiveRenderInfo.func_178808_b()
                || c.keyYawSin != ActiveRenderInfo.func_178803_d()
                || c.keyPitch != ActiveRenderInfo.func_178809_c()
                || c.keyTick != mc.func_184121_ak()
                || c.entity != mc.func_175606_aa()) {
            // The keys are stored before update(), which reads the same static values again.
            c.keyX = Particle.field_70556_an;
            c.keyY = Particle.field_70554_ao;
            c.keyZ = Particle.field_70555_ap;
            c.keyYawCos = ActiveRenderInfo.func_178808_b();
            c.keyYawSin = ActiveRenderInfo.func_178803_d();
            c.keyPitch = ActiveRenderInfo.func_178809_c();
            c.keyTick = mc.func_184121_ak();
            c.update(mc);
        }
        return c;
    }

    private void update(Minecraft mc) {
        entity = mc.func_175606_aa();

        // The basis from yaw and pitch. At yaw 0 look is +Z, left is +X, up is +Y.
        left.set(ActiveRenderInfo.func_178808_b(), 0.0F, ActiveRenderInfo.func_178803_d());
        up.set(ActiveRenderInfo.func_178805_e(), ActiveRenderInfo.func_178809_c(),
                ActiveRenderInfo.func_178807_f());
        // A zero vector cannot be normalized, so fall back to +X.
        if (left.lengthSquared() < 1.0E-6F) {
            left.set(1.0F, 0.0F, 0.0F);
        }
        left.normalize();
        up.normalize();
        // Worked at yaw 0: left +X gives right -X, and (-X) cross (+Y) gives back -Z, so forward
        // is +Z.
        right.set(left).mul(-1.0F);
        back.set(right).cross(up).normalize();
        rotation.setFromBasis(right, up, back);
        forward.set(back).mul(-1.0F);

        updateFrustum();

        // Interpolated entity position plus the eye offset, in world blocks.
        Vec3d eye = ActiveRenderInfo.getCameraPosition();
        position = new Vec3d(Particle.field_70556_an + eye.field_72450_a,
                Particle.field_70554_ao + eye.field_72448_b, Particle.field_70555_ap + eye.field_72449_c);

        // Reset on every update, so leaving the fluid clears the fog type.
        fluid = FogType.NONE;
        if (entity != null && mc.field_71441_e != null) {
            // Only water or lava at the camera sets a fog type. Any other material leaves NONE.
            Material m = ActiveRenderInfo.func_186703_a(mc.field_71441_e, entity, mc.func_184121_ak())
                    .func_185904_a();
            if (m == Material.field_151586_h) {
                fluid = FogType.WATER;
            } else if (m == Material.field_151587_i) {
                fluid = FogType.LAVA;
            }
        }
    }

    // Extract five planes from projection times model-view, each normalized so the distance is in
    // blocks.
    private void updateFrustum() {
        FloatBuffer proj = ActiveRenderInfoAccessor.livinghorizons$projection();
        FloatBuffer mv = ActiveRenderInfoAccessor.livinghorizons$modelView();
        float[] clip = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float s = 0.0F;
                for (int k = 0; k < 4; k++) {
                    // Both matrices are read column-major. The product projection times model-view
                    // is stored row-major in clip.
                    s += proj.get(k * 4 + row) * mv.get(col * 4 + k);
                }
                clip[row * 4 + col] = s;
            }
        }
        // Clip-matrix rows and signs: left, right, bottom, top, near.
        int[][] proto = {{0, 1}, {0, -1}, {1, 1}, {1, -1}, {2, 1}};
        for (int i = 0; i < proto.length; i++) {
            int row = proto[i][0];
            float sign = proto[i][1];
            // Each plane is the fourth row plus or minus one other row. No far plane is kept.
            float a = clip[12] + sign * clip[row * 4];
            float b = clip[13] + sign * clip[row * 4 + 1];
            float c = clip[14] + sign * clip[row * 4 + 2];
            float d = clip[15] + sign * clip[row * 4 + 3];
            float len = (float) Math.sqrt(a * a + b * b + c * c);
            // A degenerate plane becomes 0,0,0,1, which every sphere passes, so it never culls.
            if (len < 1.0E-6F) {
                a = b = c = 0.0F;
                d = 1.0F;
                len = 1.0F;
            }
            planes[i * 4] = a / len;
            planes[i * 4 + 1] = b / len;
            planes[i * 4 + 2] = c / len;
            planes[i * 4 + 3] = d / len;
        }
    }

    /**
     * Is a sphere in the view this frame: not entirely outside any plane. Positions are measured
     * from the key, so the math stays in small floats however far from the origin they are.
     */
    public boolean isVisible(double x, double y, double z, float radius) {
        // The planes are in coordinates relative to the key position, not the world origin.
        float fx = (float) (x - keyX);
        float fy = (float) (y - keyY);
        float fz = (float) (z - keyZ);
        for (int i = 0; i < planes.length; i += 4) {
            // Normalized planes make this a distance in blocks. The sphere is out only when its
            // centre lies more than radius behind a plane.
            if (planes[i] * fx + planes[i + 1] * fy + planes[i + 2] * fz + planes[i + 3] < -radius) {
                return false;
            }
        }
        return true;
    }

    /** The render position: blocks from the world origin. For computing offsets and distances. */
    public Vec3d position() {
        return position;
    }

    /** The camera orientation, yaw and pitch only. */
    public Quaternionf rotation() {
        return rotation;
    }

    /** The camera's left as a world direction. Read-only. */
    public Vector3f leftVector() {
        return left;
    }

    /** The camera's up as a world direction. Read-only. */
    public Vector3f upVector() {
        return up;
    }

    /** Where the camera looks, as a world direction. Read-only. */
    public Vector3f forwardVector() {
        return forward;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public Entity entity() {
        return entity;
    }
}
