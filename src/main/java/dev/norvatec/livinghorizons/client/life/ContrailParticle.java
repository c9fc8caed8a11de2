/*
 * Renders one straight contrail segment as a quad centred on the segment's midpoint, its long axis
 * along the segment and turned about that axis to face the camera. Each tick drifts it with the
 * wind, advances its texture frame by age and refreshes its light every 10 ticks. Drawing fades it
 * near the camera and builds the orientation in static scratch objects shared by every segment, so
 * draw calls must not overlap. Sprites are looked up by id and looked up again after the particle
 * atlas is rebuilt.
 */
package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.compat.ModAtlases;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One segment of a contrail: a quad lying along the segment's direction and turned towards the camera, drifting
 * slowly and stepping through its frames as it ages. Segments too close to the camera fade out.
 */
final class ContrailParticle extends ModQuadParticle {
    static final float LENGTH = 1.0f;

    /**
     * At most 3000 contrail segments live at once.
     */
    private static final ParticleLimit LIMIT = new ParticleLimit(3000);
    private static final Identifier[] FRAME_IDS = new Identifier[5];
    private static TextureAtlasSprite[] frames;

    static {
        for (int i = 0; i < FRAME_IDS.length; i++) {
            FRAME_IDS[i] = Identifier.fromNamespaceAndPath("livinghorizons", "contrail_" + i);
        }
    }

    /**
     * Overwritten on each draw of any segment.
     */
    private static final Quaternionf FACE = new Quaternionf();
    private static final Matrix3f BASIS = new Matrix3f();
    private static final Vector3f ALONG = new Vector3f();
    private static final Vector3f TOWARDS = new Vector3f();
    private static final Vector3f ACROSS = new Vector3f();

    private final float dirX;
    private final float dirY;
    private final float dirZ;
    private final float baseAlpha;
    private int light;

    ContrailParticle(ClientLevel level, double fromX, double fromY, double fromZ,
                     double toX, double toY, double toZ, float alpha) {
        super(level, (fromX + toX) * 0.5, (fromY + toY) * 0.5, (fromZ + toZ) * 0.5, sprites()[0]);
        double nx = toX - fromX;
        double ny = toY - fromY;
        double nz = toZ - fromZ;
        // The floor keeps a zero-length segment from dividing by zero; its direction then stays
        // zero.
        double length = Math.max(1.0E-4, Math.sqrt(nx * nx + ny * ny + nz * nz));
        this.dirX = (float) (nx / length);
        this.dirY = (float) (ny / length);
        this.dirZ = (float) (nz / length);

        hasPhysics = false;
        gravity = 0.0f;
        // Slow drift with the wind plus a slight rise.
        xd = AmbientLife.WIND_X * 0.004;
        yd = 0.002;
        zd = AmbientLife.WIND_Z * 0.004;
        lifetime = 40 + random.nextInt(8);
        quadSize = 0.5f;
        baseAlpha = alpha;
        rCol = 0.97f;
        gCol = 0.98f;
        bCol = 1.0f;
        light = defaultLight();
    }

    /** Resolved lazily, and resolved again whenever the atlas has been rebuilt. */
    private static TextureAtlasSprite[] sprites() {
        TextureAtlas atlas = ModAtlases.particles();
        // A changed first sprite means the atlas was rebuilt and the cached array is stale:
        TextureAtlasSprite first = atlas.getSprite(FRAME_IDS[0]);
        if (frames == null || frames[0] != first) {
            TextureAtlasSprite[] resolved = new TextureAtlasSprite[FRAME_IDS.length];
            for (int i = 0; i < resolved.length; i++) {
                resolved[i] = atlas.getSprite(FRAME_IDS[i]);
            }
            frames = resolved;
        }
        return frames;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        setPos(x + xd, y + yd, z + zd);
        TextureAtlasSprite[] sprites = sprites();
        float progress = (float) age / lifetime;
        // The first quarter of life shows frame 0 and the rest spreads frames 1 to 4 evenly:
        // progress 0.5 gives 1 + 0.25 / 0.75 * 4 = 2.33, so frame 2, while progress 1.0 gives 5,
        // clamped to 4.
        int frame = progress < 0.25f
                ? 0
                : 1 + (int) ((progress - 0.25f) / 0.75f * (sprites.length - 1));
        setSprite(sprites[Math.min(frame, sprites.length - 1)]);
        if (age % 10 == 0) {
            light = defaultLight();
        }
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.position();
        float relX = (float) (Mth.lerp(partialTick, xo, x) - cameraPos.x);
        float relY = (float) (Mth.lerp(partialTick, yo, y) - cameraPos.y);
        float relZ = (float) (Mth.lerp(partialTick, zo, z) - cameraPos.z);

        float distance = Mth.sqrt(relX * relX + relY * relY + relZ * relZ);
        // Alpha is zero within 1.5 blocks of the camera and full beyond 3.5; at 2.5 blocks it is
        // half of baseAlpha, and under 0.11 nothing is drawn.
        alpha = baseAlpha * Mth.clamp((distance - 1.5f) / 2.0f, 0.0f, 1.0f);
        if (alpha < 0.11f) {
            return;
        }
        Vector3f along = ALONG.set(dirX, dirY, dirZ);
        Vector3f towardsCamera = TOWARDS.set(-relX, -relY, -relZ);
        // Removes the part of the camera direction lying along the segment, leaving a normal
        // perpendicular to the segment that points as nearly at the camera as possible.
        Vector3f across = ACROSS.set(along).mul(towardsCamera.dot(along));
        towardsCamera.sub(across);
        // The camera lies on the segment's own line, so no facing can be derived.
        if (towardsCamera.lengthSquared() < 1.0E-6f) {
            return;
        }
        towardsCamera.normalize();
        // across = normal × along completes a right-handed frame whose columns are along, across
        // and the normal.
        towardsCamera.cross(along, across);
        BASIS.set(along, across, towardsCamera);
        drawQuad(sink, FACE.setFromNormalized(BASIS), relX, relY, relZ, partialTick);
    }

    @Override
    protected int lightCoords(float partialTick) {
        return light;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.FAINT;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
