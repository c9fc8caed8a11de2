/*
 * Raindrop that accelerates downward with horizontal drag until its next step is blocked. land()
 * then either rings the water surface and removes the drop, or pins a splash sprite on top of the
 * block. A splash value of -1 marks a drop still falling; once set to 0, update only counts the
 * splash frames.
 */
package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.ripple.Ripples;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A falling rain droplet that splashes into water or onto solid ground. */
final class DropParticle extends LifeParticle {
	private int splash = -1;

	DropParticle(ClientLevel level, double x, double y, double z, double xd, double zd) {
		super(level, x, y, z, LifeSprites.DROP[0], AmbientLife.Kind.DROP, 1, 1);
		this.xd = xd;
		this.zd = zd;
		yd = -0.02;
		lifetime = 60;
		quadSize = 0.045F;
		baseAlpha = 0.85F;
		setColor(0.6F, 0.78F, 1.0F);
	}

	@Override
	protected void update() {
		if (splash >= 0) {
			// Splash counts 0→4, and the drop is removed on the tick it passes 3.
			if (++splash > 3) { remove(); }
			return;
		}
		// Gravity adds 0.045 per tick up to a cap of 0.7. Starting from -0.02, the cap is reached
		// after about 16 ticks.
		yd = Math.max(-0.7, yd - 0.045);
		xd *= 0.9;
		zd *= 0.9;
		if (blocked(x + xd, y + yd, z + zd)) {
			land();
			return;
		}
		moveBy(xd, yd, zd);
	}

	private void land() {
		// Inspects the block the blocked step would have entered.
		BlockPos pos = SCRATCH.set(x + xd, y + yd, z + zd);
		BlockState state = level.getBlockState(pos);
		FluidState fluid = state.getFluidState();
		if (!fluid.isEmpty()) {
			// The ring is placed at the fluid's own height within that block, not at the block
			// top.
			Ripples.ring(level, x, pos.getY() + fluid.getHeight(level, pos), z, 0.2F);
			remove();
		}
		else {
			// hit solid ground — show a brief splash sprite resting on its top
			VoxelShape shape = state.getCollisionShape(level, pos);
			// An empty collision shape puts the top at the block's floor.
			double top = pos.getY() + (shape.isEmpty() ? 0 : shape.max(Direction.Axis.Y));
			// Matching the previous position to the current one stops render interpolation from
			// sliding the splash from its last falling position.
			xo = x;
			zo = z;
			y = yo = top + 0.03;
			setSprite(LifeSprites.DROP[1]);
			quadSize = 0.07F;
			splash = 0;
		}
	}
}
