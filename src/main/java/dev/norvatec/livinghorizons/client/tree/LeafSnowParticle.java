/*
 * Draws one snow cap over a leaf block: a flat quad just above the top face plus an upright quad
 * on each open side. LeafSnow creates it, swaps its sprites, stage and side mask through show, and
 * removes it. The particle never expires on its own, because tick keeps resetting its age. Light
 * is sampled above the block on game times divisible by 40. When leaf sway is on, draw shifts each
 * quad by the sway sampled at the block's corners.
 */
package dev.norvatec.livinghorizons.client.tree;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.client.sway.LeafSway;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class LeafSnowParticle extends ModQuadParticle {

    static final ParticleLimit LIMIT = new ParticleLimit(1500);

    private static final Quaternionf FLAT = new Quaternionf().rotationX(-Mth.PI / 2F);

    /**
     * This order fixes each side's bit in the sides mask; SIDE_FACING, SIDE_SHADE and SIDE_CORNERS
     * follow the same order.
     */
    static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private static final Quaternionf[] SIDE_FACING = {
            new Quaternionf().rotationY(Mth.PI),
            new Quaternionf(),
            new Quaternionf().rotationY(-Mth.PI / 2F),
            new Quaternionf().rotationY(Mth.PI / 2F)
    };
    /**
     * Opaque greys, lighter for north and south faces and darker for west and east.
     */
    private static final int[] SIDE_SHADE = {0xFFCCCCCC, 0xFFCCCCCC, 0xFF999999, 0xFF999999};
    // Corner indices (as used for TOP and BOTTOM) touching each side.
    private static final int[][] SIDE_CORNERS = {{0, 1}, {2, 3}, {0, 2}, {1, 3}};

    /**
     * Scratch sway offsets for corner c at x + (c & 1), z + (c >> 1), shared by every instance;
     * draw fills them before it reads them, and BOTTOM is filled and read only when some side is
     * open.
     */
    private static final Vector3f[] TOP = {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
    private static final Vector3f[] BOTTOM = {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
    private static final Vector3f MOVE = new Vector3f();

    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private int light = LightTexture.FULL_BRIGHT;

    /**
     * LeafSnow compares stage and sides with fresh values to decide whether show is needed.
     */
    int stage;

    int sides;

    private TextureAtlasSprite side;

    final BlockPos leaves;

    LeafSnowParticle(ClientLevel level, BlockPos leaves, TextureAtlasSprite sprite, TextureAtlasSprite side, int stage, int sides) {
        // Centred on the block's top face, raised 0.005 above it.
        super(level, leaves.getX() + 0.5, leaves.getY() + 1.005, leaves.getZ() + 0.5, sprite);

        this.stage = stage;
        this.side = side;
        this.sides = sides;
        this.leaves = leaves;

        hasPhysics = false;
        gravity = 0F;
        zd = yd = xd = 0D;
        lifetime = Integer.MAX_VALUE;
        quadSize = 0.5F;

        setSize(1F, 0.01F);
        updateLight();
    }

    void show(TextureAtlasSprite sprite, TextureAtlasSprite side, int stage, int sides) {
        setSprite(sprite);

        this.side = side;
        this.stage = stage;
        this.sides = sides;
    }

    @Override
    public void tick() {
        // Together with the maximal lifetime, resetting age keeps the cap alive until LeafSnow
        // removes it.
        age = 0;

        if (level.getGameTime() % 40L == 0L) {
            updateLight();
        }
    }

    private void updateLight() {
        // Samples 0.2 above the cap, and uses full brightness while that chunk is not loaded.
        pos.set(x, y + 0.2, z);

        light = level.hasChunkAt(pos) ? LightCoordsUtil.getLightCoords(level, pos) : LightTexture.FULL_BRIGHT;
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTick) {
        Vec3 cam = camera.position();

        // Positions are emitted relative to the camera.
        float x = (float) (this.x - cam.x);
        float y = (float) (this.y - cam.y);
        float z = (float) (this.z - cam.z);

        boolean sway = LeafSway.on();

        if (sway) {
            float time = LeafSway.time(level, partialTick);
            int bx = leaves.getX();
            int by = leaves.getY();
            int bz = leaves.getZ();

            for (int c = 0; c < 4; c++) {
                int cx = bx + (c & 1);
                int cz = bz + (c >> 1);

                LeafSway.add(cx, by + 1, cz, time, TOP[c].zero());

                if (sides != 0) {
                    LeafSway.add(cx, by, cz, time, BOTTOM[c].zero());
                }
            }

            // The top quad moves by the mean of its four corner offsets.
            MOVE.set(TOP[0]).add(TOP[1]).add(TOP[2]).add(TOP[3]).mul(0.25F);

            drawQuad(sink, FLAT, x + MOVE.x, y + MOVE.y, z + MOVE.z, partialTick);
        }
        else {
            drawQuad(sink, FLAT, x, y, z, partialTick);
        }

        if (sides == 0) {
            return;
        }

        // Side quads are centred about mid-height of the block, and 0.505 out from its centre,
        // just outside each face.
        float sideY = y - 0.5F;
        float u0 = side.getU0();
        float u1 = side.getU1();
        float v0 = side.getV0();
        float v1 = side.getV1();

        for (int i = 0; i < SIDES.length; i++) {
            if ((sides & (1 << i)) == 0) {
                continue;
            }

            Direction d = SIDES[i];
            Quaternionf q = SIDE_FACING[i];

            float mx = 0F;
            float my = 0F;
            float mz = 0F;

            if (sway) {
                int a = SIDE_CORNERS[i][0];
                int b = SIDE_CORNERS[i][1];

                // Each side moves by the mean sway of its two top and two bottom corners.
                MOVE.set(TOP[a]).add(TOP[b]).add(BOTTOM[a]).add(BOTTOM[b]).mul(0.25F);

                mx = MOVE.x;
                my = MOVE.y;
                mz = MOVE.z;
            }

            // Mirrors U in a checkerboard over block x + z and side index, so neighbouring faces
            // alternate between normal and mirrored texture.
            boolean flip = ((leaves.getX() + leaves.getZ() + i) & 1) == 0;

            sink.add(x + d.getStepX() * 0.505F + mx, sideY + my, z + d.getStepZ() * 0.505F + mz,
                    q.x(), q.y(), q.z(), q.w(), 0.5F, flip ? u1 : u0, flip ? u0 : u1, v0, v1, SIDE_SHADE[i], light);
        }
    }

    @Override
    protected int lightCoords(float partialTick) {
        return light;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.OPAQUE;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
