package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * One broken wave crest: foam sprites stamped along a chord that bows outward and moves forward.
 * Each piece is only drawn while the water surface under it is open to the air.
 */
public final class WaveCrestParticle extends ModQuadParticle {
    /**
     * Cap keeps every piece index inside the 64-bit overWater mask, since 48 < 64.
     */
    private static final int MAX_PIECES = 48;

    private static final float PIECE = 0.5F;

    /** Segments overlap instead of meeting edge-on. */
    private static final float OVERLAP = 1.04F;

    /** Number of pieces at each end drawn with the end sprite. */
    private static final int TIP = 1;

    private static final Quaternionf ROTATION = new Quaternionf();

    private final float dirX, dirZ;
    /** Chord span in blocks. */
    private final float length;
    /** Strongest bow out of the chord, in blocks. */
    private final float bow;
    private final float speed;
    private final float baseAlpha;

    /** Positions along the chord, in [-1, 1]. */
    private final int pieces;
    /**
     * Sorted ascending; piece i sits at at[i], and pieces near both ends are the tip pieces.
     */
    private final float[] at;
    private final int surfaceY;

    private final TextureAtlasSprite[] foam;
    private final TextureAtlasSprite end;

    private final long seed;

    /** Bit i set = piece i still over water. */
    private long overWater = -1L;
    private float uFrom = 0.0F;
    private float uTo = 1.0F;
    private int light = LightTexture.FULL_BRIGHT;

    int missedTicks;

    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    WaveCrestParticle(final ClientLevel level, final double x, final double y, final double z,
            final int surfaceY, final float dirX, final float dirZ, final float length,
            final TextureAtlasSprite[] foam, final TextureAtlasSprite end, final int tint,
            final float strength, final int lifetime) {
        super(level, x, y, z, foam[0]);
        this.foam = foam;
        this.end = end;
        this.seed = this.random.nextLong();
        this.surfaceY = surfaceY;
        this.dirX = dirX;
        this.dirZ = dirZ;
        this.length = length;

        // Bow is 8-16% of the length. Example: length 6 gives 0.48-0.96 blocks.
        this.bow = length * (0.08F + 0.08F * this.random.nextFloat());
        // Blocks per tick: 0.035 at strength 0, 0.06 at strength 1.
        this.speed = 0.035F + 0.025F * strength;

        // Pieces are spaced by equal arc length along the bowed chord, not by equal parameter.
        final int samples = 64;
        final float[] arc = new float[samples + 1];
        for (int k = 1; k <= samples; k++) {
            final float s0 = -1.0F + 2.0F * (k - 1) / samples;
            final float s1 = -1.0F + 2.0F * k / samples;
            final float dx = (s1 - s0) * length * 0.5F;
            final float dy = this.bow * (1.0F - s1 * s1 - (1.0F - s0 * s0));
            arc[k] = arc[k - 1] + Mth.sqrt(dx * dx + dy * dy);
        }
        final float total = arc[samples];

        // At least 2 pieces so each end has a tip; each piece covers at most one block of arc.
        // Example: total 7.2 gives 8 pieces.
        this.pieces = Mth.clamp(Mth.ceil(total / (2.0F * PIECE)), 2, MAX_PIECES);
        this.at = new float[this.pieces];
        int k = 1;
        for (int i = 0; i < this.pieces; i++) {
            // Target is each piece's centre, so the end pieces sit half a piece in from the chord
            // ends.
            final float want = (i + 0.5F) / this.pieces * total;
            // want only grows, so k never moves back; stopping at samples keeps arc[k] in range.
            while (k < samples && arc[k] < want) {
                k++;
            }
            // The max avoids a zero divisor when a sample step has no arc length, as when length
            // is 0.
            final float t = (want - arc[k - 1]) / Math.max(1.0e-6F, arc[k] - arc[k - 1]);
            this.at[i] = -1.0F + 2.0F * (k - 1 + t) / samples;
        }
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.xd = this.yd = this.zd = 0.0;
        this.lifetime = lifetime;
        // Each piece is total / pieces blocks of arc wide at full stretch, and draw scales it by
        // stretch.
        this.quadSize = total / (2.0F * this.pieces);

        // Alpha runs 0.75..1 for strength 0..1 and is capped at 1.
        this.baseAlpha = Math.min(1.0F, 0.75F + 0.25F * strength);

        // Mostly white foam with a slight tint.
        this.rCol = 0.95F + 0.05F * (tint >> 16 & 255) / 255.0F;
        // Each channel stays within [0.95, 1].
        this.gCol = 0.95F + 0.05F * (tint >> 8 & 255) / 255.0F;
        this.bCol = 0.95F + 0.05F * (tint & 255) / 255.0F;

        // Generous bounding box covering the whole crest.
        this.setSize(length + 1.0F, 0.2F);
        this.setPos(x, y, z);
        // The previous position matches the start, so the first frame does not interpolate from
        // elsewhere.
        this.xo = x;
        this.zo = z;
        this.updateLight();
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.missedTicks = 0;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.setPos(this.x + this.dirX * this.speed, this.y, this.z + this.dirZ * this.speed);

        // The mask is probed after moving; once no piece is over water, the crest is removed.
        this.overWater = this.piecesOverWater();
        if (this.overWater == 0L) {
            this.remove();
            return;
        }
        // Light is refreshed every 10 ticks and kept in between.
        if (this.age % 10 == 0) {
            this.updateLight();
        }
    }

    /** One water probe per piece at the crest's surface height; the block above must be air. */
    private long piecesOverWater() {
        final float stretch = this.stretch((float) this.age / this.lifetime);
        long mask = 0L;
        for (int i = 0; i < this.pieces; i++) {
            final float s = this.at[i];
            final double px = this.x + this.alongX(s, stretch);
            final double pz = this.z + this.alongZ(s, stretch);
            this.pos.set(px, this.surfaceY, pz);
            if (this.level.getFluidState(this.pos).is(FluidTags.WATER)
                    && this.level.getBlockState(this.pos.move(0, 1, 0)).isAir()) {
                mask |= 1L << i;
            }
        }
        return mask;
    }

    /** Offset of a point on the bowed chord, s in [-1, 1]. */
    private double alongX(final float s, final float stretch) {
        final float half = this.length * 0.5F * stretch;
        // The chord runs along (-dirZ, dirX); the bow pushes forward along (dirX, dirZ), fully at
        // s = 0 and not at all at s = ±1.
        return -this.dirZ * s * half + this.dirX * this.bow * stretch * (1.0F - s * s);
    }

    private double alongZ(final float s, final float stretch) {
        final float half = this.length * 0.5F * stretch;
        return this.dirX * s * half + this.dirZ * this.bow * stretch * (1.0F - s * s);
    }

    /** The crest grows smoothly from half to full size over the first 30% of its life. */
    private float stretch(final float f) {
        final float u = Mth.clamp(f / 0.3F, 0.0F, 1.0F);
        // Smoothstep from 0.5 to 1. Example: f = 0.15 gives u = 0.5 and stretch 0.75.
        return 0.5F + 0.5F * u * u * (3.0F - 2.0F * u);
    }

    private void updateLight() {
        this.pos.set(this.x, this.surfaceY + 1, this.z);
        // Unloaded chunks fall back to full brightness.
        this.light = this.level.hasChunkAt(this.pos) ? LightCoordsUtil.getLightCoords(this.level, this.pos) : LightTexture.FULL_BRIGHT;
    }

    @Override
    protected void draw(final Sink sink, final Camera camera, final float partialTick) {
        final float f = (this.age + partialTick) / this.lifetime;
        final float fadeIn = Mth.clamp(f / 0.25F, 0.0F, 1.0F);
        final float fadeOut = 1.0F - Mth.clamp((f - 0.7F) / 0.3F, 0.0F, 1.0F);
        // Fades in over the first 25% of life and out over the last 30%; below 0.11 nothing is
        // drawn.
        final float life = this.baseAlpha * fadeIn * fadeIn * (3.0F - 2.0F * fadeIn) * fadeOut;
        if (life < 0.11F) {
            return;
        }

        final float stretch = this.stretch(f);
        final float half = this.length * 0.5F * stretch;
        final float bow = this.bow * stretch;
        final float size = this.quadSize * stretch * OVERLAP;

        final Vec3 cam = camera.position();
        final double cx = Mth.lerp(partialTick, this.xo, this.x) - cam.x;
        final double cy = Mth.lerp(partialTick, this.yo, this.y) - cam.y;
        final double cz = Mth.lerp(partialTick, this.zo, this.z) - cam.z;

        // quadSize, sprite and the u range are overwritten per piece for drawQuad and getU0/getU1,
        // then restored after the loop so later frames start from the base values.
        final float baseQuadSize = this.quadSize;
        final TextureAtlasSprite middle = this.sprite;
        this.quadSize = size;
        this.alpha = life;
        for (int i = 0; i < this.pieces; i++) {
            if (((this.overWater >> i) & 1L) == 0L) {
                continue;
            }
            final float s = this.at[i];
            final int fromTip = Math.min(i, this.pieces - 1 - i);
            // End pieces in the first half are turned around so both ends face outward.
            final boolean first = i < this.pieces / 2;

            if (fromTip < TIP) {
                this.sprite = this.end;
                this.uFrom = (0 - fromTip) / (float) TIP;
                this.uTo = (1 - fromTip) / (float) TIP;
            } else {
                // Picked by piece index, so the choice stays stable between frames.
                this.sprite = this.foam[Math.floorMod(this.seed + i * -7046029254386353131L >>> 40, this.foam.length)];
                this.uFrom = 0.0F;
                this.uTo = 1.0F;
            }

            // Tangent of the chord at s.
            final float tx = -this.dirZ * half - this.dirX * 2.0F * bow * s;
            final float tz = this.dirX * half - this.dirZ * 2.0F * bow * s;
            // Lay the quad flat and turn it along the tangent.
            ROTATION.rotationX(-Mth.HALF_PI).rotateZ((float) Mth.atan2(-tz, tx) + (first && fromTip < TIP ? Mth.PI : 0.0F));

            this.drawQuad(sink, ROTATION,
                    (float) (cx + this.alongX(s, stretch)),
                    (float) cy,
                    (float) (cz + this.alongZ(s, stretch)),
                    partialTick);
        }
        this.quadSize = baseQuadSize;
        this.sprite = middle;
        this.uFrom = 0.0F;
        this.uTo = 1.0F;
    }

    @Override
    protected float getU0() {
        // Maps u from 0..1 onto 1/16..15/16 of the sprite. Example: uFrom 0 gives 1/16, uTo 1
        // gives 15/16.
        return Mth.lerp((1.0F + 14.0F * this.uFrom) / 16.0F, this.sprite.getU0(), this.sprite.getU1());
    }

    @Override
    protected float getU1() {
        return Mth.lerp((1.0F + 14.0F * this.uTo) / 16.0F, this.sprite.getU0(), this.sprite.getU1());
    }

    @Override
    protected int lightCoords(final float partialTick) {
        return this.light;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.TRANSLUCENT;
    }
}
