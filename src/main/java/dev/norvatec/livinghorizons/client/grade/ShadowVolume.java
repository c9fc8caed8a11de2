/*
 * Keeps a GPU texture that describes the blocks, light, water, snow and clouds around the camera,
 * and rebuilds it a piece at a time on each call. The block region is 8×8×4 sections stored
 * toroidally: a section's slot depends only on its coordinates modulo the region size. When the
 * camera moves, only newly entered sections are cleared and refilled. update places the region and
 * fills dirty slots nearest first under a time budget, and sectionChanged only marks slots dirty.
 * updateWater streams one of eight water rows per call, and writeClouds fills the last two rows.
 */
package dev.norvatec.livinghorizons.client.grade;

import dev.norvatec.livinghorizons.compat.VolumeTexture;

import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ShadowVolume {
	public static final int SECTIONS_XZ = 8;
	public static final int SECTIONS_Y = 4;

	private static final int SLOTS = SECTIONS_XZ * SECTIONS_XZ * SECTIONS_Y;
	private static final int WIDTH = 2048;
	/**
	 * Each of a section's 4096 blocks takes two words (a 64-bit cell mask), and a row holds 2048
	 * words, so a slot needs 8192 words, or four rows.
	 */
	private static final int ROWS_PER_SLOT = 4;
	/**
	 * One light word per block gives 4096 words per section, which is two rows.
	 */
	private static final int LIGHT_ROWS = 2;
	/**
	 * With 256 slots, occupancy takes rows 0–1023, light rows 1024–1535, water rows 1536–1543 and
	 * clouds rows 1544–1545, for 1546 rows in all.
	 */
	private static final int LIGHT_BASE = SLOTS * ROWS_PER_SLOT;
	private static final int WATER_BASE = LIGHT_BASE + SLOTS * LIGHT_ROWS;
	/**
	 * 8 rows × 2048 words = 16384 = 128×128 columns, the square that WATER_RADIUS spans.
	 */
	private static final int WATER_ROWS = 8;
	private static final int CLOUD_BASE = WATER_BASE + WATER_ROWS;

	// Occupancy rows per slot, then light rows per slot, then water rows, then the cloud rows.
	// In the light rows the g byte flags fully occupied blocks.
	private static final VolumeTexture TEXTURE = new VolumeTexture("world_light_shadow", WIDTH, CLOUD_BASE + 2);
	/**
	 * At most 1.5 ms per update call is spent refilling dirty slots.
	 */
	private static final long BUDGET_NANOS = 1_500_000L;

	// Minimum filled volume, as a fraction of a block, for a quarter-block cell to count as solid.
	private static final double CELL_MIN = 1.0 / 256.0;
	// Minimum thickness of the thickest box overlapping a cell for the cell to count as solid.
	private static final double THICK_MIN = 0.11875;

	/**
	 * Cell masks cached per block state, fallback results included; cleared when the level
	 * changes.
	 */
	private static final Reference2LongOpenHashMap<BlockState> MASKS = new Reference2LongOpenHashMap<>();

	private static final boolean[] dirty = new boolean[SLOTS];
	/**
	 * Block y just above the highest occupied block in each slot, or Integer.MIN_VALUE when the
	 * slot is empty, missing or not yet filled.
	 */
	private static final int[] top = new int[SLOTS];
	/**
	 * Scratch position shared by fill and updateWater; each use sets it before reading from it.
	 */
	private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

	private static ClientLevel level;
	/**
	 * Region origin in section coordinates, not block coordinates.
	 */
	private static int originX;
	private static int originY;
	private static int originZ;
	private static boolean placed;
	/**
	 * Round-robin slot index that update forces dirty once per call.
	 */
	private static int refresh;
	/**
	 * Next water row to rebuild; it cycles through 0–7.
	 */
	private static int waterRow;

	private ShadowVolume() {
	}

	public static void ensureTexture() {
		TEXTURE.texture();
	}

	public static int originX() {
		// Shifting by 4 turns the section origin into the block coordinate of the region's minimum
		// corner.
		return originX << 4;
	}

	public static int originY() {
		return originY << 4;
	}

	public static int originZ() {
		return originZ << 4;
	}

	// Topmost occupied block plus one, across the whole volume.
	public static int maxTop() {
		// Returns Integer.MIN_VALUE when no slot holds an occupied block, for example right after
		// a reset.
		int max = Integer.MIN_VALUE;
		for (int t : top) {
			max = Math.max(max, t);
		}
		return max;
	}

	public static void sectionChanged(int sx, int sy, int sz) {
		// Ignored before the first update places the region and for sections outside it.
		if (placed && inRange(sx, sy, sz)) {
			dirty[slot(sx, sy, sz)] = true;
		}
	}

	public static void update(ClientLevel current, Vec3 eye) {
		// A new level invalidates both the slot contents and the per-state mask cache.
		if (current != level) {
			level = current;
			placed = false;
			MASKS.clear();
		}

		int cx = Mth.floor(eye.x) >> 4;
		int cy = Mth.floor(eye.y) >> 4;
		int cz = Mth.floor(eye.z) >> 4;
		// The camera's section sits fifth of eight along x and z, and third of four along y.
		int ox = cx - 4;
		int oy = cy - 2;
		int oz = cz - 4;

		if (!placed) {
			placed = true;
			originX = ox;
			originY = oy;
			originZ = oz;
			// On first placement every slot is cleared, uploaded and queued, so stale rows are
			// never sampled.
			Arrays.fill(dirty, true);
			Arrays.fill(top, Integer.MIN_VALUE);
			clearAll();
		} else if (ox != originX || oy != originY || oz != originZ) {
			move(ox, oy, oz);
		}

		// Every slot is rebuilt at least once every 256 calls, including slots left empty because
		// their chunk was not loaded.
		refresh = (refresh + 1) % SLOTS;
		dirty[refresh] = true;

		long until = System.nanoTime() + BUDGET_NANOS;
		for (;;) {
			int next = nearestDirty(cx, cy, cz);
			if (next < 0) {
				break;
			}

			fill(next);
			// The time check follows the fill, so one dirty slot is still filled per call even
			// when the budget is already spent.
			if (System.nanoTime() >= until) {
				break;
			}
		}
	}

	private static final int WATER_DEPTH = 12;

	// Half the side of the square of columns around the camera that the water rows cover.
	private static final int WATER_RADIUS = 64;

	public static void updateWater(ClientLevel current, Vec3 eye, boolean bottoms, boolean snow) {
		int west = Mth.floor(eye.x) - WATER_RADIUS;
		int north = Mth.floor(eye.z) - WATER_RADIUS;
		// The full 128×128 square is refreshed once every 8 calls.
		int row = waterRow;
		waterRow = (waterRow + 1) % WATER_ROWS;

		for (int i = 0; i < WIDTH; i++) {
			int column = row * WIDTH + i;
			// Picks the world x inside [west, west+128) that is congruent to column & 0x7f modulo
			// 128. For eye.x 10, west is -54, and residue 100 gives -54 + floorMod(154, 128) =
			// -28, which is 100 mod 128.
			int x = west + Math.floorMod((column & 0x7f) - west, 2 * WATER_RADIUS);
			int z = north + Math.floorMod((column >> 7) - north, 2 * WATER_RADIUS);
			int word = 0;

			if (current.hasChunk(x >> 4, z >> 4)) {
				// Topmost motion-blocking block, which includes fluids.
				int y = current.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
				FluidState water = current.getFluidState(POS.set(x, y, z));

				if (water.is(FluidTags.WATER)) {
					// Fluid surface height scaled from 0–1 to a byte.
					int fill = Math.round(water.getHeight(current, POS) * 255f);

					// Water blocks below the surface, up to WATER_DEPTH; 255 if deeper.
					int depth = bottoms ? 255 : 0;
					// depth is the first offset below the surface whose block is not water or has
					// collision. The block directly under the surface gives 0, and water more than
					// 13 blocks deep leaves 255.
					for (int d = 0; bottoms && d <= WATER_DEPTH; d++) {
						POS.set(x, y - 1 - d, z);
						BlockState below = current.getBlockState(POS);
						if (!below.getFluidState().is(FluidTags.WATER) || !below.getCollisionShape(current, POS).isEmpty()) {
							depth = d;
							break;
						}
					}

					// Bits 0–5 hold the low bits of the surface y, then the fill byte, the depth
					// byte and an alpha of 0xff.
					word = (y & 0x3f) | (fill << 8) | (depth << 16) | 0xff000000;

				} else if (snow) {
					int top = current.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
					BlockState block = current.getBlockState(POS.set(x, top, z));
					// Alpha distinguishes snow from water.
					int fill = block.is(Blocks.SNOW) ? Math.round(block.getValue(SnowLayerBlock.LAYERS) * 255.0f / 8.0f)
							: (block.is(Blocks.SNOW_BLOCK) || block.is(Blocks.POWDER_SNOW)) ? 255 : 0;
					if (fill > 0) {
						word = (top & 0x3f) | (fill << 8) | 0x40000000;
					}
				}
			}

			// Columns in unloaded chunks, or with neither water nor snow, are written as 0.
			TEXTURE.setWord(i, WATER_BASE + row, word);
		}

		TEXTURE.uploadRows(WATER_BASE + row, 1);
	}

	// One row of cloud mask, followed by a row holding the mask's x, z and height.
	static void writeClouds(int[] mask, int x, int z, int height) {
		for (int i = 0; i < WIDTH; i++) {
			TEXTURE.setWord(i, CLOUD_BASE, mask[i]);
		}

		TEXTURE.setWord(0, CLOUD_BASE + 1, x);
		TEXTURE.setWord(1, CLOUD_BASE + 1, z);
		TEXTURE.setWord(2, CLOUD_BASE + 1, height);
		TEXTURE.uploadRows(CLOUD_BASE, 2);
	}

	private static boolean inRange(int sx, int sy, int sz) {
		return sx >= originX && sx < originX + SECTIONS_XZ
				&& sy >= originY && sy < originY + SECTIONS_Y
				&& sz >= originZ && sz < originZ + SECTIONS_XZ;
	}

	private static int slot(int sx, int sy, int sz) {
		// Index order is y, then z, then x. For example section (9, -1, 3) maps to (3·8 + 3)·8 + 1
		// = 217.
		return ((Math.floorMod(sy, SECTIONS_Y) * SECTIONS_XZ + Math.floorMod(sz, SECTIONS_XZ)) * SECTIONS_XZ
				+ Math.floorMod(sx, SECTIONS_XZ));
	}

	private static void move(int ox, int oy, int oz) {
		int oldX = originX;
		int oldY = originY;
		int oldZ = originZ;
		originX = ox;
		originY = oy;
		originZ = oz;

		// The origin is updated first, so slots of sections that left the region are reused by the
		// sections that replace them with the same residues.
		for (int sy = oy; sy < oy + SECTIONS_Y; sy++) {
			for (int sz = oz; sz < oz + SECTIONS_XZ; sz++) {
				for (int sx = ox; sx < ox + SECTIONS_XZ; sx++) {
					boolean wasIn = sx >= oldX && sx < oldX + SECTIONS_XZ
							&& sy >= oldY && sy < oldY + SECTIONS_Y
							&& sz >= oldZ && sz < oldZ + SECTIONS_XZ;

					if (!wasIn) {
						int s = slot(sx, sy, sz);
						clear(s);
						// Uploading the cleared rows right away keeps the old section's data from
						// showing at the new position until the refill.
						upload(s);
						top[s] = Integer.MIN_VALUE;
						dirty[s] = true;
					}
				}
			}
		}
	}

	private static int nearestDirty(int cx, int cy, int cz) {
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;

		for (int sy = originY; sy < originY + SECTIONS_Y; sy++) {
			for (int sz = originZ; sz < originZ + SECTIONS_XZ; sz++) {
				for (int sx = originX; sx < originX + SECTIONS_XZ; sx++) {
					int s = slot(sx, sy, sz);

					if (dirty[s]) {
						// Chebyshev distance in sections. Ties keep the first slot found in y, z,
						// x scan order.
						int d = Math.max(Math.abs(sx - cx), Math.max(Math.abs(sy - cy), Math.abs(sz - cz)));
						if (d < bestDistance) {
							best = s;
							bestDistance = d;
						}
					}
				}
			}
		}

		return best;
	}

	private static void fill(int s) {
		dirty[s] = false;
		// Recovers the one in-region section whose residue matches the slot. For originX -3 and s
		// % 8 = 2 this is -3 + floorMod(5, 8) = 2.
		int sx = originX + Math.floorMod((s % SECTIONS_XZ) - originX, SECTIONS_XZ);
		int sz = originZ + Math.floorMod(((s / SECTIONS_XZ) % SECTIONS_XZ) - originZ, SECTIONS_XZ);
		int sy = originY + Math.floorMod((s / (SECTIONS_XZ * SECTIONS_XZ)) - originY, SECTIONS_Y);
		int row = s * ROWS_PER_SLOT;
		int lightRow = LIGHT_BASE + s * LIGHT_ROWS;
		int highest = Integer.MIN_VALUE;

		// Section x and z equal chunk x and z. A missing chunk is emptied and left clean until
		// refresh or sectionChanged marks it again.
		if (!level.getChunkSource().hasChunk(sx, sz)) {
			clear(s);
			top[s] = Integer.MIN_VALUE;
			upload(s);
			return;
		}

		LevelChunk chunk = level.getChunk(sx, sz);
		DataLayer lights = level.getLightEngine().getLayerListener(LightLayer.BLOCK).getDataLayerData(SectionPos.of(sx, sy, sz));
		int i = 0;

		// y rises with the outer loop, so highest ends as the topmost occupied y plus one.
		for (int ly = 0; ly < 16; ly++) {
			int y = (sy << 4) + ly;
			boolean outside = level.isOutsideBuildHeight(y);

			for (int lz = 0; lz < 16; lz++) {
				for (int lx = 0; lx < 16; lx++) {
					long mask = 0;
					int x = (sx << 4) + lx;
					int z = (sz << 4) + lz;
					POS.set(x, y, z);

					if (!outside) {
						BlockState state = chunk.getBlockState(POS);
						if (!state.isAir()) {
							mask = mask(state);
							if (mask != 0 && state.is(BlockTags.LEAVES)) {
								mask &= leafHoles(x, y, z);
							}
						}
					}

					if (mask != 0) {
						highest = y + 1;
					}

					// i is twice the block index ly·256 + lz·16 + lx. Low and high halves of the
					// mask are adjacent words, and 1024 blocks fill one row.
					TEXTURE.setWord(i & (WIDTH - 1), row + (i >> 11), (int) mask);
					TEXTURE.setWord((i + 1) & (WIDTH - 1), row + (i >> 11), (int) (mask >>> 32));

					int light = lights != null && !outside ? lights.get(lx, ly, lz) : 0;
					int sky = outside ? 15 : level.getBrightness(LightLayer.SKY, POS);
					// Block and sky light, 0–15, are scaled by 17 to 0–255 in the low and third
					// bytes. Outside the build height the values are block light 0 and sky light
					// 15.
					int block = i >> 1;
					TEXTURE.setWord(block & (WIDTH - 1), lightRow + (block >> 11),
							light * 17 | (mask == -1L ? 0xff00 : 0) | sky * 17 << 16);
					i += 2;
				}
			}
		}

		top[s] = highest;
		upload(s);
	}

	private static void upload(int s) {
		TEXTURE.uploadRows(s * ROWS_PER_SLOT, ROWS_PER_SLOT);
		TEXTURE.uploadRows(LIGHT_BASE + s * LIGHT_ROWS, LIGHT_ROWS);
	}

	private static void clear(int s) {
		clearRows(s * ROWS_PER_SLOT, ROWS_PER_SLOT);
		clearRows(LIGHT_BASE + s * LIGHT_ROWS, LIGHT_ROWS);
	}

	private static void clearRows(int row, int rows) {
		for (int y = row; y < row + rows; y++) {
			for (int x = 0; x < WIDTH; x++) {
				TEXTURE.setWord(x, y, 0);
			}
		}
	}

	private static void clearAll() {
		for (int s = 0; s < SLOTS; s++) {
			clear(s);
		}

		TEXTURE.uploadAll();
	}

	/**
	 * Bit cy·16 + cz·4 + cx is set for each quarter-block cell of the block's outline shape judged
	 * solid.
	 */
	private static long mask(BlockState state) {
		if (MASKS.containsKey(state)) {
			return MASKS.getLong(state);
		}

		long mask = 0;
		try {
			// Blocks tagged impermeable never count. Leaves count even without collision, and
			// other blocks need a non-empty collision shape.
			boolean solid = !state.is(BlockTags.IMPERMEABLE)
					&& (state.is(BlockTags.LEAVES) || !state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty());

			if (solid) {
				VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
				// Per quarter-block cell: summed filled volume and the thickest overlap of any box.
				double[] filled = new double[64];
				double[] thick = new double[64];

				shape.forAllBoxes((x1, y1, z1, x2, y2, z2) -> {
					for (int cy = 0; cy < 4; cy++) {
						double oy = overlap(y1, y2, cy);
						for (int cz = 0; cz < 4 && oy > 0.0D; cz++) {
							double oz = overlap(z1, z2, cz);

							for (int cx = 0; cx < 4 && oz > 0.0D; cx++) {
								double ox = overlap(x1, x2, cx);
								int cell = cy * 16 + cz * 4 + cx;
								filled[cell] += oy * oz * ox;
								// A cell's thickness is the thinnest of the three overlaps of the
								// best single box, so many thin boxes cannot add up to a solid
								// cell.
								thick[cell] = Math.max(thick[cell], Math.min(ox, Math.min(oy, oz)));
							}
						}
					}
				});

				for (int c = 0; c < 64; c++) {
					// A full cell is 1/64 of a block. A box 1/16 block tall gives a bottom cell
					// 0.0625·0.25·0.25 = 1/256, which passes CELL_MIN, but its thickness 0.0625
					// fails THICK_MIN.
					if (filled[c] >= CELL_MIN && thick[c] >= THICK_MIN) {
						mask |= 1L << c;
					}
				}
			}
		} catch (RuntimeException exception) {
			// If computing the shape throws, the result falls back to all cells when the state can
			// occlude and none otherwise, and that result is cached too.
			mask = state.canOcclude() ? -1L : 0;
		}

		MASKS.put(state, mask);
		return mask;
	}

	private static double overlap(double min, double max, int cell) {
		// Length of [min, max] inside cell [cell/4, (cell+1)/4]. For a box from 0 to 0.5, cell 1
		// gives 0.25 and cell 2 gives 0.
		return Math.max(0.0D, Math.min(max, (cell + 1) * 0.25D) - Math.max(min, cell * 0.25D));
	}

	private static long leafHoles(int x, int y, int z) {
		// Depends only on block position, so a leaf block keeps the same open cells on every
		// refill. ORing two mixed words leaves most bits set, so only some cells open.
		long h = x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779B9L;
		long a = mix(h);
		long b = mix(h + 0x632BE59BD9B4E019L);
		return a | b;
	}

	/**
	 * Scrambles all 64 bits so that nearby positions give unrelated masks.
	 */
	private static long mix(long z) {
		z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
		z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
		return z ^ z >>> 31;
	}
}
