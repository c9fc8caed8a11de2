package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.compat.Heights;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/** A slowly wandering column of sand; spawns little dust swirls along its track. */
final class DustDevilParticle extends LifeParticle {
	private final float height;
	private final boolean red;
	private float heading;

	DustDevilParticle(ClientLevel level, double x, double y, double z, boolean red) {
		super(level, x, y, z, LifeSprites.GRAIN[0], AmbientLife.Kind.DUST_DEVIL, 1, 1);
		// The column's own quad is fully transparent, so only the swirl particles it spawns show
		// it.
		baseAlpha = 0;
		this.red = red;
		height = 2.5F + random.nextFloat() * 2.0F;
		lifetime = 180 + random.nextInt(80);
		heading = random.nextFloat() * Mth.TWO_PI;
	}

	float height() { return height; }

	@Override
	protected void update() {
		heading += (float) random.nextGaussian() * 0.15F;
		// the vortex follows the wind, trailing swirl particles as it travels
		xd = (AmbientLife.WIND_X * 0.03F) + Mth.cos(heading) * 0.03;
		zd = (AmbientLife.WIND_Z * 0.03F) + Mth.sin(heading) * 0.03;
		double nx = x + xd, nz = z + zd;
		int ground = Heights.groundNoLeaves(level, Mth.floor(nx), Mth.floor(nz));
		BlockState below = level.getBlockState(SCRATCH.set(nx, ground - 1, nz));
		// The devil ends when it leaves sand, moves over fluid, or meets a ground step of more
		// than 1.2 blocks.
		if (!below.is(BlockTags.SAND)
						|| !below.getFluidState().isEmpty()
						|| Math.abs(ground - y) > 1.2) {
			retire();
			return;
		}
		// ease toward the ground height
		moveBy(xd, (ground - y) * 0.3, zd);
		// the vortex grows and shrinks with age; more swirl trails at full strength
		float strength = Mth.sin(Mth.PI * Math.min(1.0F, (float) age / lifetime));
		int count = Math.round(strength * 3.0F * random.nextFloat() + 0.3F);
		// Spawning stops as soon as the swirl cap is reached.
		for (int i = 0; i < count && AmbientLife.hasRoom(AmbientLife.Kind.SWIRL); i++) {
			float shade = 0.9F + random.nextFloat() * 0.1F;
			AmbientLife.add(red
							? GrainParticle.swirl(level, this, 0.76F * shade, 0.43F * shade, 0.19F * shade)
							: GrainParticle.swirl(level, this, 0.88F * shade, 0.82F * shade, 0.64F * shade));
		}
	}
}
