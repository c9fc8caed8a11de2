/*
 * Dragonfly that hovers around the spot it spawned at and darts away when the player comes close.
 * Each update first checks how near the player is, then either steers toward a dart target or
 * drifts and bobs in place, and finally cancels any step that would hit a block. The darting flag
 * and timer carry state from tick to tick. While hovering, timer counts down to the next
 * self-chosen dart. While darting, dartTo sets it to cap the dart at 20 ticks.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/** Hovers near its home spot, darting suddenly when the player gets close. */
final class DragonflyParticle extends LifeParticle {
	/**
	 * Squared distance, so the dragonfly flees when the player is within 3 blocks.
	 */
	private static final double FLEE_RANGE_SQ = 9.0;
	private static final double DART_SPEED = 0.3;
	private final double homeX, homeY, homeZ;
	private double targetX, targetY, targetZ;
	private boolean darting;
	private int timer;

	DragonflyParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z, LifeSprites.DRAGONFLY[0], AmbientLife.Kind.DRAGONFLY, 8, 15);
		this.homeX = x;
		this.homeY = y;
		this.homeZ = z;
		quadSize = 0.15F + random.nextFloat() * 0.03F;
		lifetime = 600 + random.nextInt(600);
		timer = 10 + random.nextInt(30);
	}

	@Override
	protected void update() {
		if (!AmbientLife.day || !AmbientLife.calm) { retire(); }
		if (!darting && AmbientLife.hasPlayer) {
			double dx = x - AmbientLife.playerX, dz = z - AmbientLife.playerZ;
			// Distance is measured to a point one block above the player's feet.
			double dy = y - AmbientLife.playerY - 1.0;
			double distSq = dx * dx + dy * dy + dz * dz;
			if (distSq < FLEE_RANGE_SQ) {
				// bolt away from the player horizontally, a little above home height
				double inv = 4.0 / Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
				dartTo(x + dx * inv, homeY + 0.5, z + dz * inv);
			}
		}
		if (darting) {
			double dx = targetX - x, dy = targetY - y, dz = targetZ - z;
			double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Timer is only decremented when the target hasn't been reached, because the condition
			// short-circuits.
			if (dist < 0.1 || --timer <= 0) {
				darting = false;
				timer = 15 + random.nextInt(50);
				xd = yd = zd = 0;
			}
			else {
				// Caps movement at 0.3 per tick. At dist 1.2, step is 0.25 and the move is 0.3; at
				// dist 0.2, step is 1 and the move lands exactly on the target.
				double step = Math.min(dist, DART_SPEED) / dist;
				xd = dx * step;
				yd = dy * step;
				zd = dz * step;
			}
		}
		else {
			// hover: small random drift plus a gentle bob, then pick a new spot
			xd = (random.nextFloat() - 0.5F) * 0.012;
			zd = (random.nextFloat() - 0.5F) * 0.012;
			yd = Mth.sin(age * 0.35F) * 0.008;
			if (--timer <= 0) {
				// Picks a target within ±3 blocks of home horizontally and 0–0.8 above it, so idle
				// darts never drift far.
				dartTo(homeX + (random.nextFloat() - 0.5F) * 6.0F,
								homeY + random.nextFloat() * 0.8F,
								homeZ + (random.nextFloat() - 0.5F) * 6.0F);
			}
		}
		if (blocked(x + xd, y + yd, z + zd)) {
			// stop the dart and rise slightly to clear the obstacle
			darting = false;
			timer = 10;
			xd = yd = zd = 0;
			yd = 0.02;
		}
		moveBy(xd, yd, zd);
		// age & 1 alternates the two frames every tick.
		setSprite(LifeSprites.DRAGONFLY[age & 1]);
	}

	private void dartTo(double x, double y, double z) {
		targetX = x;
		targetY = y;
		targetZ = z;
		darting = true;
		timer = 20;
	}

	@Override
	protected boolean mirrors() { return true; }
}
