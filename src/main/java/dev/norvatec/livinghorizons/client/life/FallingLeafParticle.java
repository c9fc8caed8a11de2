package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A small leaf cut from the block's leaf texture, drawn as two-sided quads. Glides
 * down on the wind, tumbling, and lands flat; when it lands on open water it floats
 * on the surface, drifting with the current and the wind.
 */
final class FallingLeafParticle extends LifeParticle {
	/**
	 * One sixteenth of a block, the size of one texture pixel on a block face.
	 */
	private static final float PIXEL = 1 / 16F;
	/**
	 * Shared by every leaf and overwritten on each side of each draw. Its value only holds within
	 * one loop pass.
	 */
	private static final Quaternionf FACE = new Quaternionf();
	private static final Vector3f ALONG = new Vector3f();
	private final float u, v;
	private final int color;
	private final float spin, phase, swing, swayX, swayZ, fall;
	private float yaw, yawO, tilt, tiltO;
	private boolean landed, floating;
	private int restTicks;

	FallingLeafParticle(ClientLevel level, double x, double y, double z,
											TextureAtlasSprite leaf, float u, float v, int color) {
		super(level, x, y, z, leaf, AmbientLife.Kind.LEAF, 4, 20);
		this.u = u;
		this.v = v;
		this.color = color;
		lifetime = 600;
		spin = (random.nextFloat() - 0.5F) * 0.3F;
		phase = random.nextFloat() * Mth.TWO_PI;
		swing = 0.12F + random.nextFloat() * 0.08F;
		// each leaf sways along its own fixed horizontal direction
		float a = random.nextFloat() * Mth.TWO_PI;
		swayX = Mth.cos(a);
		swayZ = Mth.sin(a);
		fall = 0.025F + random.nextFloat() * 0.015F;
		yaw = yawO = random.nextFloat() * Mth.TWO_PI;
	}

	@Override
	protected void update() {
		// The previous yaw and tilt are stored first so that draw() interpolation is right even on
		// the early returns below.
		yawO = yaw;
		tiltO = tilt;
		// Must be checked before landed, because a floating leaf also has landed set.
		if (floating) { drift(); return; }
		if (landed) {
			if (++restTicks > 60) { retire(); }
			return;
		}
		float s = Mth.sin(age * swing + phase), c = Mth.cos(age * swing + phase);
		double drift = 0.02 * AmbientLife.gust;
		xd = (AmbientLife.WIND_X * drift) + swayX * c * 0.035;
		zd = (AmbientLife.WIND_Z * drift) + swayZ * c * 0.035;
		// falling is choppy: the fall speed varies with the sway
		yd = -fall * (0.6 + 0.8 * c * c);
		tilt = s * 0.8F;
		yaw += spin;
		if (blocked(x + xd, y + yd, z + zd)) {
			landed = true;
			tiltO = tilt = 0;
			// if enabled, a leaf landing on open water floats on it
			double surface = LivingHorizonsConfig.get().floatingLeaves
							? surfaceAt(x + xd, Mth.floor(y + yd), z + zd)
							: Double.NaN;
			if (!Double.isNaN(surface)) {
				floating = true;
				// The lifetime is extended from the current age, giving 300–499 more ticks afloat.
				lifetime = age + 300 + random.nextInt(200);
				xd *= 0.3;
				zd *= 0.3;
				// Snaps the leaf onto the water surface instead of applying the blocked fall.
				moveBy(xd, surface - y, zd);
			}
			return;
		}
		moveBy(xd, yd, zd);
	}

	private void drift() {
		// ease toward the water's flow plus a light wind
		BlockPos pos = SCRATCH.set(x, y - 0.1, z);
		FluidState fluid = level.getFluidState(pos);
		Vec3 flow = fluid.isEmpty() ? Vec3.ZERO : fluid.getFlow(level, pos);
		double wind = 0.006 * AmbientLife.gust;
		// Eases 8% per tick toward the current (scaled by 0.06) plus the wind.
		xd += ((flow.x * 0.06) + (AmbientLife.WIND_X * wind) - xd) * 0.08;
		zd += ((flow.z * 0.06) + (AmbientLife.WIND_Z * wind) - zd) * 0.08;
		double surface = surfaceAt(x + xd, Mth.floor(y - 0.1), z + zd);
		if (Double.isNaN(surface)) {
			xd = zd = 0;
			return; // beached at the shore
		}
		yaw += spin * 0.15F;
		moveBy(xd, surface - y, zd);
	}

	/** The water surface there, or NaN for land or open air. */
	private double surfaceAt(double x, int y, double z) {
		// Checks the given block, then the one below it.
		for (int dy = 0; dy >= -1; dy--) {
			BlockPos pos = SCRATCH.set(x, y + dy, z);
			BlockState state = level.getBlockState(pos);
			if (state.is(Blocks.WATER)) {
				// Water with anything other than air above it is not open water.
				if (!level.getBlockState(pos.above()).isAir()) { return Double.NaN; }
				return pos.getY() + state.getFluidState().getHeight(level, pos);
			}
			// Any solid or non-water block ends the search.
			if (!state.isAir()) { return Double.NaN; }
		}
		return Double.NaN;
	}

	@Override
	protected void draw(ModQuadParticle.Sink sink, Camera camera, float partialTick) {
		float scale = fadeAmount(partialTick);
		// Not drawn at all once it has shrunk below 10%.
		if (scale < 0.1F) { return; }
		var cam = camera.position();
		float x = (float) (Mth.lerp(partialTick, xo, this.x) - cam.x);
		// A landed leaf is lifted 0.01 so it sits just above the surface it rests on.
		float y = (float) (Mth.lerp(partialTick, yo, this.y) - cam.y) + (landed ? 0.01F : 0);
		// A floating leaf bobs by ±0.006.
		if (floating) { y += 0.006F * Mth.sin((age + partialTick) * 0.12F + phase); }
		float z = (float) (Mth.lerp(partialTick, zo, this.z) - cam.z);
		float yaw = Mth.lerp(partialTick, yawO, this.yaw);
		float tilt = Mth.lerp(partialTick, tiltO, this.tilt);
		int light = lightCoords(partialTick);
		TextureAtlasSprite leaf = sprite;
		// Two passes turned opposite ways about X, so the leaf shows from above and below.
		for (int side = 0; side < 2; side++) {
			FACE.rotationY(yaw).rotateZ(tilt)
							.rotateX(side == 0 ? -Mth.HALF_PI : Mth.HALF_PI)
							// turn the quad 45° so its diagonal lines up with ALONG
							.rotateZ(0.7853982F);
			// direction of the leaf's diagonal after rotation
			FACE.transform(ALONG.set(1, 1, 0).normalize());
			// lit faces carry the color; the shadowed underside reads a bit darker
			int shade = side == 0 ? 0xFF : 0xC8;
			// Each channel is scaled by shade/255. For example, 0x80 on the underside (0xC8) gives
			// 128 × 200 / 255 = 100.
			int tint = 0xFF000000
							| (((color >> 16) & 0xFF) * shade / 255) << 16
							| (((color >> 8) & 0xFF) * shade / 255) << 8
							| (color & 0xFF) * shade / 255;
			// The quads are 2 and 1.5 pixels wide, shrinking with the fade.
			float big = PIXEL * 2 * scale;
			float small = PIXEL * 1.5F * scale;
			// two quads offset along the diagonal: a larger one and a smaller, slightly lifted one
			sink.add(x - ALONG.x * PIXEL * 1.2F * scale, y - ALONG.y * PIXEL * 1.2F * scale,
							z - ALONG.z * PIXEL * 1.2F * scale, FACE.x, FACE.y, FACE.z, FACE.w,
							big, leaf.getU(u), leaf.getU(u + 4 * PIXEL),
							leaf.getV(v), leaf.getV(v + 4 * PIXEL), tint, light);
			sink.add(x + ALONG.x * PIXEL * 1.5F * scale, y + ALONG.y * PIXEL * 1.5F * scale + 0.0008F,
							z + ALONG.z * PIXEL * 1.5F * scale, FACE.x, FACE.y, FACE.z, FACE.w,
							small, leaf.getU(u + PIXEL), leaf.getU(u + 4 * PIXEL),
							leaf.getV(v + PIXEL), leaf.getV(v + 4 * PIXEL), tint, light);
		}
	}

	@Override
	protected ModQuadParticle.RenderLayer layer() { return ModQuadParticle.RenderLayer.TERRAIN; }
}
