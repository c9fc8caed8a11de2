package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.Atmosphere;
import dev.norvatec.livinghorizons.client.ripple.Ripples;
import dev.norvatec.livinghorizons.compat.Heights;
import dev.norvatec.livinghorizons.compat.ModAtlases;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The ambient life system: a sampler that brings the still world alive.
 *
 * <p>Each tick it tries a handful of random positions around the camera and,
 * where conditions are right, drops a few <i>managed</i> particles &mdash;
 * butterflies by flowers, fireflies at night, fish leaping from water, birds
 * sailing past, drifting plant pollen, and moths gathering at light.
 * Everything is bounded on three fronts: a fixed number of probes per tick, a
 * per-kind cap on live particles, and a hard cull range around the camera.
 *
 * <p>The sampler does nothing while the level's tick rate is frozen. The
 * particle setting and the configured amount scale every count and cap.
 */
public final class AmbientLife {
	/** Global wind direction. */
	public static final float WIND_X = 0.88f;
	public static final float WIND_Z = 0.47f;

	static final int MOTH_LIGHT = 12;

	private static final RandomSource RANDOM = RandomSource.create();
	/**
	 * Cached once, because values() copies the array on every call.
	 */
	private static final Kind[] KINDS = Kind.values();
	private static final int BREATH_INTERVAL = 50;

	private static final int MAX_LIGHTS = 12;
	private static final int MOTHS_PER_LIGHT = 3;

	private static final int S_BUTTERFLY = 0;
	private static final int S_FIREFLY = 1;
	private static final int S_TAKE_OFF = 2;
	private static final int S_DRAGONFLY = 3;
	private static final int S_POLLEN = 6;
	private static final int S_LIGHTS = 7;
	private static final int S_SAND = 8;
	private static final int S_FLURRY = 9;
	private static final int S_SPINDRIFT = 10;
	private static final int S_SPARKLE = 11;
	/**
	 * Holds the indices of the spawners that pass this tick's checks. At most 10 are filled, so 12
	 * slots always suffice.
	 */
	private static final int[] ELIGIBLE = new int[12];

	private static final double KICK_RANGE_SQ = 24.0 * 24.0;

	/**
	 * Shared scratch positions that every probe overwrites. A value left in POS holds only until
	 * the next probe call.
	 */
	private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
	private static final BlockPos.MutableBlockPos BELOW = new BlockPos.MutableBlockPos();
	private static final BlockPos.MutableBlockPos PROBE = new BlockPos.MutableBlockPos();

	/** Light sources remembered from recent scans, for sampling moths. */
	private static final long[] LIGHTS = new long[MAX_LIGHTS];

	// Per-tick snapshot of the world's mood, shared with the detail pass.
	static boolean day;
	static boolean night;
	static boolean dusk;
	static boolean calm;
	static boolean hasPlayer;
	/** Clear daytime sun: cold air sparkles in it. */
	static boolean sunny;

	/** Storm intensity read this tick — blown snow and sand strengthen with it. */
	static float snowstorm;
	static float duststorm;

	/** Gustiness factor of the current wind, ~1.0 in a calm. */
	static float gust = 1;

	/** The local player's position, sampled once a tick. */
	static double playerX;
	static double playerY;
	static double playerZ;

	private static @Nullable ClientLevel trackedLevel;
	private static double camX;
	private static double camY;
	private static double camZ;
	private static int seaLevel;

	private static int lightCount;
	private static int lightCursor;
	/**
	 * Starting values for the countdowns, so the first flock, tumbleweed, dust devil and vulture
	 * rolls come after this many ticks.
	 */
	private static int flockTimer = 300;
	private static int takeOffCooldown;
	private static int tumbleTimer = 100;
	private static int devilTimer = 1200;
	private static int vultureTimer = 400;
	/** Whether this level has a day/night cycle (clock and weather valid). */
	private static boolean cycle;
	private static float budgetNow;

	private AmbientLife() {
	}

	/** The tracked kinds: the caps, spawn limits and cull range of each. */
	enum Kind {
		/**
		 * Arguments are the live cap at budget 1, the cull range in blocks (stored squared), and
		 * the engine's own particle limit for this kind.
		 */
		BUTTERFLY(16, 48, 37),
		FIREFLY(56, 48, 113),
		BIRD(24, 200, 53),
		DRAGONFLY(8, 48, 19),
		FISH(4, 48, 11),
		POLLEN(50, 40, 101),
		MOTH(24, 48, 59),
		BREATH(16, 48, 41),
		TUMBLEWEED(8, 72, 17),
		SAND(60, 40, 139),
		DUST_DEVIL(1, 64, 3),
		SWIRL(40, 64, 89),
		VULTURE(6, 160, 23),
		KICK(48, 40, 97),
		FLURRY(120, 40, 149),
		SPINDRIFT(50, 28, 107),
		SPARKLE(40, 20, 83),
		EMBER(60, 32, 157),
		SMOKE(24, 40, 197),
		STEAM(40, 40, 163),
		GLINT(30, 24, 167),
		LEAF(50, 40, 173),
		STREAK(30, 40, 179),
		DROP(60, 24, 181),
		BUBBLE(16, 32, 191),
		TRAIL(1200, 128, 1301);

		final int max;
		final double rangeSq;
		final Optional<ParticleLimit> limit;
		final List<LifeParticle> live = new ArrayList<>();

		Kind(int max, double range, int limit) {
			this.max = max;
			this.rangeSq = range * range;
			this.limit = Optional.of(new ParticleLimit(limit));
		}
	}

	/**
	 * Advances the world's life. Sampling stops while the level's tick rate is
	 * frozen, and every spawn goes through the engine so particle settings apply.
	 */
	public static void tick(Minecraft mc) {
		ClientLevel level = mc.level;
		LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
		float budget = budget(mc, cfg);
		// Clears when there is no level, no budget or no feature enabled, so stale particles never
		// outlive the setting that made them.
		if (level == null || budget <= 0 || !(cfg.butterflies || cfg.fireflies || cfg.birds || cfg.waterLife
			|| cfg.airParticles || cfg.desertLife || cfg.coldLife || cfg.fireEmbers || cfg.lavaSteam
			|| cfg.crystalGlints || cfg.fallingLeaves || cfg.windStreaks || cfg.wetDrips
			|| cfg.swampBubbles || cfg.elytraTrails)) {
			clear();
			return;
		}
		// Returns without clear(), so particles stay in place while ticking is frozen.
		if (!level.tickRateManager().runsNormally()) {
			return;
		}

		TextureAtlas atlas = ModAtlases.particles();
		if (level != trackedLevel || LifeSprites.stale(atlas)) {
			// A new world or a resource reload rebuilt every atlas: the
			// managed particles' baked UVs point into dead textures.
			clear();
			trackedLevel = level;
			LifeSprites.load(atlas);
		}

		Vec3 camera = mc.gameRenderer.mainCamera().position();
		camX = camera.x;
		camY = camera.y;
		camZ = camera.z;
		seaLevel = level.getSeaLevel();

		// One snapshot of the world's mood per tick: the sampler and the detail
		// pass read these statics instead of re-querying the level.
		readWorld(level, mc);

		// Runs after the camera position and readWorld, because culling measures distance from
		// camX/camY/camZ. Running it earlier would cull against last tick's camera.
		prune(cfg);
		budgetNow = budget;

		// Storms raise the caps for blown sand and snow.
		boolean desert = cfg.desertLife && cycle && Atmosphere.dry(1) > 0.02f;
		boolean frosty = cfg.coldLife && cycle && Atmosphere.cold(1) > 0.02f;
		// For example, duststorm 0.5 raises the sand cap to 1.5 times the budget.
		float sandBudget = budget * (1 + duststorm);
		float snowBudget = budget * (1 + snowstorm);

		int n = 0;
		if (cfg.butterflies && day && calm && room(Kind.BUTTERFLY, budget)) ELIGIBLE[n++] = S_BUTTERFLY;
		if (cfg.fireflies && night && calm && room(Kind.FIREFLY, budget)) ELIGIBLE[n++] = S_FIREFLY;
		if (cfg.birds && day && calm && hasPlayer && takeOffCooldown <= 0 && room(Kind.BIRD, budget)) {
			ELIGIBLE[n++] = S_TAKE_OFF;
		}
		if (cfg.waterLife && day && calm && room(Kind.DRAGONFLY, budget)) ELIGIBLE[n++] = S_DRAGONFLY;
		if (cfg.airParticles && day && calm && room(Kind.POLLEN, budget)) ELIGIBLE[n++] = S_POLLEN;
		if (cfg.airParticles && night && room(Kind.MOTH, budget)) ELIGIBLE[n++] = S_LIGHTS;
		if (desert && room(Kind.SAND, sandBudget)) ELIGIBLE[n++] = S_SAND;
		// Flurries only while hardly any rain or snow is falling.
		if (frosty && level.getRainLevel(1) < 0.1f && room(Kind.FLURRY, budget * (1 + 0.2f * snowstorm))) {
			ELIGIBLE[n++] = S_FLURRY;
		}
		if (frosty && room(Kind.SPINDRIFT, snowBudget)) ELIGIBLE[n++] = S_SPINDRIFT;
		if (frosty && sunny && room(Kind.SPARKLE, budget)) ELIGIBLE[n++] = S_SPARKLE;

		if (n > 0) {
			// Always a few random probes, plus more with a bigger budget.
			int tries = 4 + Math.round(8 * budget);
			int start = RANDOM.nextInt(n);
			for (int i = 0; i < tries; i++) {
				sample(level, ELIGIBLE[(start + i) % n]);
			}
		}
		if (desert && duststorm > 0.05f) {
			// Extra storm probes. For example, budget 1 and duststorm 0.5 give round(4) = 4 more
			// tries, which stop as soon as the cap is reached.
			for (int i = Math.round(8 * budget * duststorm); i > 0 && room(Kind.SAND, sandBudget); i--) {
				sampleSand(level);
			}
		}
		if (frosty && snowstorm > 0.05f) {
			for (int i = Math.round(8 * budget * snowstorm); i > 0 && room(Kind.SPINDRIFT, snowBudget); i--) {
				sampleSpindrift(level);
			}
		}
		if (takeOffCooldown > 0) takeOffCooldown--;

		if (cfg.birds) tickFlocks(level, mc, budget);
		if (cfg.waterLife) tickFish(level, budget);
		if (cfg.airParticles) {
			tickMoths(level, budget);
			tickBreath(level, mc, budget);
		}
		if (desert) {
			tickTumbleweeds(level, budget);
			tickDustDevil(level, budget);
			tickVultures(level, budget);
		}
		if ((cfg.desertLife || cfg.coldLife) && cycle) {
			tickKicks(level, cfg, budget);
		}

		Details.tick(level, mc, cfg, camera, budget, cycle);
	}

	/**
	 * The global wind's gustiness factor at the level's game time: layered slow
	 * sines, so the whole world's vegetation surges and relaxes in unison.
	 * Storms blow harder still.
	 */
	public static float wind(ClientLevel level) {
		float t = level.getGameTime();
		// The two sines keep the gust between 0.5 and 1.5. A full storm multiplies that by up to
		// 1.8.
		float gust = 1 + 0.3f * Mth.sin(t * 0.011f) + 0.2f * Mth.sin(t * 0.047f + 1.7f);
		return gust * (1 + 0.8f * Math.max(Atmosphere.snowstorm(1), Atmosphere.duststorm(1)));
	}

	/** One-line live counts for debugging. */
	public static String debugCounts() {
		StringBuilder out = new StringBuilder(Details.debug()).append(' ');
		for (Kind kind : KINDS) {
			out.append(kind.name().toLowerCase()).append('=').append(kind.live.size()).append(' ');
		}
		return out.toString().trim();
	}

	/** Removes every tracked particle and resets the tracker. */
	public static void clear() {
		for (Kind kind : KINDS) {
			for (LifeParticle particle : kind.live) {
				particle.remove();
			}
			kind.live.clear();
		}
		trackedLevel = null;
		budgetNow = 0;
		Details.clear();
		lightCount = 0;
		hasPlayer = false;
	}

	/**
	 * Reads the time of day and weather once, and tracks the local player.
	 * Everything the particles need is a static afterwards.
	 */
	private static void readWorld(ClientLevel level, Minecraft mc) {
		DimensionType dim = level.dimensionType();
		boolean cycle = dim.hasSkyLight() && !dim.hasFixedTime();
		// floorMod keeps the clock in 0 to 23999 even if the game time is negative.
		long clock = Math.floorMod(level.getOverworldClockTime(), 24000L);
		// One query, shared by every weather check this snapshot makes.
		float rain = level.getRainLevel(1);
		AmbientLife.cycle = cycle;
		sunny = cycle && level.isBrightOutside() && rain < 0.05f && clock >= 500 && clock < 11500;
		snowstorm = Atmosphere.snowstorm(1);
		duststorm = Atmosphere.duststorm(1);
		gust = wind(level);
		day = cycle && level.isBrightOutside();
		// Night (13000 to 23000) and dusk (11500 to 13500) overlap between 13000 and 13500.
		night = cycle && clock >= 13000 && clock < 23000;
		dusk = cycle && clock >= 11500 && clock < 13500;
		calm = rain < 0.2f;
		LocalPlayer player = mc.player;
		hasPlayer = player != null;
		if (player != null) {
			playerX = player.getX();
			playerY = player.getY();
			playerZ = player.getZ();
		}
	}

	private static void prune(LivingHorizonsConfig cfg) {
		for (Kind kind : KINDS) {
			List<LifeParticle> live = kind.live;
			boolean enabled = enabled(kind, cfg);
			// Walks backwards because a removed particle is replaced by the last entry, which sits
			// at a higher index and has already been checked this pass. Walking forwards would
			// skip the moved entry or check it twice.
			for (int i = live.size() - 1; i >= 0; i--) {
				LifeParticle particle = live.get(i);
				// A particle that missed more than three ticks counts as gone.
				boolean gone = !particle.isAlive() || ++particle.missedTicks > 3;
				if (!gone && Mth.lengthSquared(particle.posX() - camX, particle.posY() - camY, particle.posZ() - camZ) > kind.rangeSq) {
					particle.remove();
					gone = true;
				}
				if (gone) {
					// Swap-remove: constant time, but the list loses its order. Nothing here
					// relies on that order.
					int last = live.size() - 1;
					live.set(i, live.get(last));
					live.remove(last);
				} else if (!enabled) {
					// Fade out gracefully instead of vanishing mid-screen.
					particle.retire();
				}
			}
		}
	}

	private static boolean enabled(Kind kind, LivingHorizonsConfig cfg) {
		return switch (kind) {
			case BUTTERFLY -> cfg.butterflies;
			case FIREFLY -> cfg.fireflies;
			case BIRD -> cfg.birds;
			case DRAGONFLY, FISH -> cfg.waterLife;
			case POLLEN, MOTH, BREATH -> cfg.airParticles;
			case TUMBLEWEED, SAND, DUST_DEVIL, SWIRL, VULTURE -> cfg.desertLife;
			case KICK -> cfg.desertLife || cfg.coldLife;
			case FLURRY, SPINDRIFT, SPARKLE -> cfg.coldLife;
			case EMBER, SMOKE -> cfg.fireEmbers;
			case STEAM -> cfg.lavaSteam;
			case GLINT -> cfg.crystalGlints;
			case LEAF -> cfg.fallingLeaves;
			case STREAK -> cfg.windStreaks;
			case DROP -> cfg.wetDrips;
			case BUBBLE -> cfg.swampBubbles;
			case TRAIL -> cfg.elytraTrails;
		};
	}

	private static boolean room(Kind kind, float budget) {
		// The cap is the kind's max scaled by the budget, never below 1. For example, BUTTERFLY 16
		// at budget 0.5 gives 8, and at budget 0.01 it still gives 1.
		return kind.live.size() < Math.max(1, Math.round(kind.max * budget));
	}

	/** Whether another particle of the given kind may start this frame. */
	static boolean hasRoom(Kind kind) {
		// budgetNow is 0 after clear() until the next full tick stores the budget, so the detail
		// pass spawns nothing in between.
		return budgetNow > 0 && room(kind, budgetNow);
	}

	/** Registers a spawned particle with the engine and the tracker. */
	static void add(LifeParticle particle) {
		particle.kind.live.add(particle);
		Minecraft.getInstance().particleEngine.add(particle);
	}

	/** Probes one spot for the given spawner and spawns where conditions are right. */
	private static void sample(ClientLevel level, int spawner) {
		switch (spawner) {
			case S_BUTTERFLY -> sampleButterfly(level);
			case S_FIREFLY -> sampleFirefly(level);
			case S_TAKE_OFF -> sampleTakeOff(level);
			case S_DRAGONFLY -> sampleDragonfly(level);
			case S_POLLEN -> samplePollen(level);
			case S_LIGHTS -> sampleLight(level);
			case S_SAND -> sampleSand(level);
			case S_FLURRY -> sampleFlurry(level);
			case S_SPINDRIFT -> sampleSpindrift(level);
			case S_SPARKLE -> sampleSparkle(level);
			default -> {
			}
		}
	}

	private static void sampleButterfly(ClientLevel level) {
		if (!column(level, 6, 24) || !level.getBlockState(POS).is(BlockTags.FLOWERS)
			|| !temperate(level, 0.5f, 1.5f)) return;
		// Three shared palettes: a field has few species, not a rainbow.
		float pick = RANDOM.nextFloat();
		// Shares of 40%, 40% and 20% for the three palettes.
		int variant = pick < 0.4f ? 0 : pick < 0.8f ? 1 : 2;
		int count = RANDOM.nextFloat() < 0.3f ? 2 : 1;
		for (int i = 0; i < count; i++) {
			add(new ButterflyParticle(level,
				POS.getX() + 0.5 + RANDOM.nextDouble() - 0.5,
				POS.getY() + 0.6 + RANDOM.nextDouble() * 0.8,
				POS.getZ() + 0.5 + RANDOM.nextDouble() - 0.5, variant));
		}
	}

	private static void sampleFirefly(ClientLevel level) {
		if (!column(level, 3, 20)) return;
		Holder<Biome> biome = level.getBiome(POS);
		float temperature = biome.value().getBaseTemperature();
		if (temperature < 0.5f || temperature > 1.0f) return;
		// Swamps glow thickest, then forests and plains; elsewhere fewer.
		boolean humid = biome.is(Biomes.SWAMP) || biome.is(Biomes.MANGROVE_SWAMP);
		boolean lush = biome.is(BiomeTags.IS_FOREST) || biome.is(Biomes.PLAINS) || biome.is(Biomes.SUNFLOWER_PLAINS);
		float chance = humid ? 1 : lush ? 0.7f : 0.35f;
		if (RANDOM.nextFloat() > chance) return;

		BlockState at = level.getBlockState(POS);
		BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
		boolean grassy = at.is(Blocks.SHORT_GRASS) || at.is(Blocks.TALL_GRASS) || at.is(Blocks.FERN)
			|| level.getBlockState(BELOW).is(Blocks.GRASS_BLOCK);
		if (!grassy && !(level.getFluidState(BELOW).is(FluidTags.WATER) && shore(level, BELOW, 1))) return;

		double x = POS.getX() + RANDOM.nextDouble();
		double y = POS.getY() + 0.5 + RANDOM.nextDouble() * 2.5;
		double z = POS.getZ() + RANDOM.nextDouble();
		if (open(level, x, y, z)) add(new FireflyParticle(level, x, y, z));
	}

	/** Flushes a few birds out of the leaves near the player. */
	private static void sampleTakeOff(ClientLevel level) {
		POS.set(playerX + (RANDOM.nextDouble() - 0.5) * 12,
			playerY - 1 + RANDOM.nextDouble() * 7,
			playerZ + (RANDOM.nextDouble() - 0.5) * 12);
		if (!loaded(level, POS) || !level.getBlockState(POS).is(BlockTags.LEAVES)) return;
		POS.move(0, 1, 0);
		if (!level.getBlockState(POS).isAir() || !level.canSeeSky(POS)) return;
		if (RANDOM.nextFloat() > 0.3f) return;

		// Locks out further take-offs for 400 to 1199 ticks.
		takeOffCooldown = 400 + RANDOM.nextInt(800);
		// Scatter away from the player, fanned out.
		double away = Math.atan2(POS.getZ() + 0.5 - playerZ, POS.getX() + 0.5 - playerX);
		int count = 1 + RANDOM.nextInt(3);
		for (int i = 0; i < count; i++) {
			double angle = away + (RANDOM.nextDouble() - 0.5) * 1.2;
			add(BirdParticle.takeOff(level, POS.getX() + RANDOM.nextDouble(),
				POS.getY() + 0.1 + RANDOM.nextDouble() * 0.3,
				POS.getZ() + RANDOM.nextDouble(), Math.cos(angle), Math.sin(angle)));
		}
	}

	private static void sampleDragonfly(ClientLevel level) {
		if (!column(level, 4, 24) || !level.getBlockState(POS).isAir()) return;
		BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
		boolean lily = level.getBlockState(BELOW).is(Blocks.LILY_PAD);
		if (lily) BELOW.move(0, -1, 0);
		FluidState water = level.getFluidState(BELOW);
		// Over still water near the shore, or anywhere on lily pads.
		if (!water.is(FluidTags.WATER) || !water.isSource()) return;
		if (!lily && !shore(level, BELOW, 2)) return;
		if (!temperate(level, 0.5f, 1.5f)) return;

		add(new DragonflyParticle(level, POS.getX() + 0.5,
			POS.getY() + 0.5 + RANDOM.nextDouble() * 0.7, POS.getZ() + 0.5));
	}

	private static void samplePollen(ClientLevel level) {
		if (!column(level, 3, 20)) return;
		Holder<Biome> biome = level.getBiome(POS);
		if (!biome.is(Biomes.PLAINS) && !biome.is(Biomes.SUNFLOWER_PLAINS)
			&& !biome.is(Biomes.FLOWER_FOREST) && !biome.is(Biomes.MEADOW)) return;
		double x = POS.getX() + RANDOM.nextDouble();
		double y = POS.getY() + 0.4 + RANDOM.nextDouble() * 3;
		double z = POS.getZ() + RANDOM.nextDouble();
		if (open(level, x, y, z)) add(new PollenParticle(level, x, y, z));
	}

	private static void sampleLight(ClientLevel level) {
		// Scans a ring 2 to 14 blocks from the camera.
		double r = 2 + RANDOM.nextDouble() * 12;
		double a = RANDOM.nextDouble() * Mth.TWO_PI;
		int x = Mth.floor(camX + r * Math.cos(a));
		int z = Mth.floor(camZ + r * Math.sin(a));
		if (!level.hasChunk(x >> 4, z >> 4)) return;
		int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
		if (Math.abs(top - camY) > 24) return;
		// A light worth circling stands on the ground, not under canopy.
		for (int y = top - 2; y <= top + 1; y++) {
			POS.set(x, y, z);
			if (mothLight(level.getBlockState(POS))) {
				rememberLight(POS.asLong());
				return;
			}
		}
	}

	/**
	 * Lifts a few grains of windblown sand off open desert ground under the
	 * sky: more often by day than at night, and more in a dust storm.
	 */
	private static void sampleSand(ClientLevel level) {
		if (!column(level, 2, 16) || RANDOM.nextFloat() > (day ? 0.6f : 0.25f) + 0.4f * duststorm) return;
		BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
		BlockState ground = level.getBlockState(BELOW);
		if (!ground.is(BlockTags.SAND) || !level.canSeeSky(POS) || Atmosphere.dryness(level, POS) <= 0) return;

		boolean red = ground.is(Blocks.RED_SAND);
		int count = 1 + RANDOM.nextInt(2);
		for (int i = 0; i < count; i++) {
			// Quadratic in height: the surface throngs, altitude thins out.
			double lift = RANDOM.nextDouble();
			double x = POS.getX() + RANDOM.nextDouble();
			// Squaring the random lift packs most grains near the ground. With no storm the
			// highest grain is 0.8 above the surface. At duststorm 1 it is 2.05.
			double y = POS.getY() + 0.05 + lift * lift * (0.75 + 1.25 * duststorm);
			double z = POS.getZ() + RANDOM.nextDouble();
			if (free(level, x, y, z)) add(DriftParticle.sand(level, x, y, z, red));
		}
	}

	/** Drops a lazy, wind-blown flake above the camera in cold open air. */
	private static void sampleFlurry(ClientLevel level) {
		if (RANDOM.nextFloat() > 0.5f + 0.5f * snowstorm) return;
		// The square root gives an even spread over the 20-block disc. Without it, flakes would
		// bunch up near the camera.
		double r = Math.sqrt(RANDOM.nextDouble()) * 20;
		double a = RANDOM.nextDouble() * Mth.TWO_PI;
		double x = camX + r * Math.cos(a);
		double y = camY + 2 + RANDOM.nextDouble() * 12;
		double z = camZ + r * Math.sin(a);
		POS.set(x, y, z);
		if (!loaded(level, POS)) return;
		// Only in cold open air.
		if (level.getBlockState(POS).isAir() && level.canSeeSky(POS) && Atmosphere.isCold(level, POS)) {
			add(new FlurryParticle(level, x, y, z));
		}
	}

	/**
	 * Raises a wisp of snow off a snow layer or snowy ground under the open,
	 * cold sky: more often and higher in a snowstorm.
	 */
	private static void sampleSpindrift(ClientLevel level) {
		if (!column(level, 2, 20) || RANDOM.nextFloat() > 0.5f + 0.5f * snowstorm) return;
		BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
		BlockState at = level.getBlockState(POS);
		BlockState ground = level.getBlockState(BELOW);
		// Lift off the drift itself, the snow layer just under it, or snowy ground.
		double surface;
		if (at.is(Blocks.SNOW)) {
			// Each snow layer is an eighth of a block: 4 layers put the surface half a block up.
			surface = POS.getY() + at.getValue(BlockStateProperties.LAYERS) * 0.125;
		} else if (at.isAir()) {
			if (ground.is(Blocks.SNOW)) {
				surface = BELOW.getY() + ground.getValue(BlockStateProperties.LAYERS) * 0.125;
			} else if (snowy(ground)) {
				// Snowy ground with air above it: the surface is the top of the block below.
				surface = POS.getY();
			} else {
				return;
			}
		} else return;
		if (!level.canSeeSky(POS) || !Atmosphere.isCold(level, POS)) return;
		double lift = RANDOM.nextDouble();
		double x = POS.getX() + RANDOM.nextDouble();
		// The same quadratic lift as sand: 0.4 above the surface when calm, up to 2.2 in a full
		// snowstorm.
		double y = surface + 0.05 + lift * lift * (0.35 + 1.8 * snowstorm);
		double z = POS.getZ() + RANDOM.nextDouble();
		if (free(level, x, y, z)) add(DriftParticle.snow(level, x, y, z));
	}

	/** Releases a sparkle in cold open air near the camera on a sunny day. */
	private static void sampleSparkle(ClientLevel level) {
		double r = 2 + RANDOM.nextDouble() * 8;
		double a = RANDOM.nextDouble() * Mth.TWO_PI;
		double x = camX + r * Math.cos(a);
		// Near the ground, where falling flakes don't hide the glint.
		double y = camY - 1 + RANDOM.nextDouble() * 5;
		double z = camZ + r * Math.sin(a);
		POS.set(x, y, z);
		if (!loaded(level, POS)) return;
		if (level.getBlockState(POS).isAir() && level.canSeeSky(POS) && Atmosphere.isCold(level, POS)) {
			add(new SparkleParticle(level, x, y, z));
		}
	}

	/**
	 * Rolls the global tumbleweed spawner: on a timer, one rolls into being,
	 * mostly upwind of the camera, where dry ground lies under the open sky.
	 */
	private static void tickTumbleweeds(ClientLevel level, float budget) {
		if (--tumbleTimer > 0) return;
		// Next roll in 30 to 99 ticks at budget 1 with no storm. Flooring the budget at 0.25 caps
		// the stretch at four times, and a dust storm shortens it.
		tumbleTimer = Math.round((30 + RANDOM.nextInt(70)) / (Math.max(0.25f, budget) * (1 + duststorm)));
		if (!room(Kind.TUMBLEWEED, budget)) return;

		// Most probes come from upwind; the rest fall anywhere.
		double upwind = Math.atan2(-WIND_Z, -WIND_X);
		for (int attempt = 0; attempt < 6; attempt++) {
			double a = RANDOM.nextFloat() < 0.75f
				? upwind + (RANDOM.nextDouble() - 0.5) * 2.4
				: RANDOM.nextDouble() * Mth.TWO_PI;
			if (!columnAt(level, a, 16, 40)) continue;
			BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
			BlockState at = level.getBlockState(POS);
			// An empty column over suitable ground under the open sky; drier is likelier.
			if (!at.getFluidState().isEmpty() || !at.getCollisionShape(level, POS).isEmpty()
				|| !tumbleweedGround(level.getBlockState(BELOW)) || !level.canSeeSky(POS)
				|| RANDOM.nextFloat() >= Atmosphere.dryness(level, POS)) continue;
			add(new TumbleweedParticle(level, POS.getX() + 0.2 + RANDOM.nextDouble() * 0.6,
				POS.getY(), POS.getZ() + 0.2 + RANDOM.nextDouble() * 0.6));
			return;
		}
	}

	/**
	 * Rolls the dust devil's spawner: rarer still than the tumbleweed, and
	 * only over fully dry open sand on calm days.
	 */
	private static void tickDustDevil(ClientLevel level, float budget) {
		if (--devilTimer > 0) return;
		// 1200 to 3599 ticks at budget 1, and up to three times shorter in a full dust storm.
		devilTimer = Math.round((1200 + RANDOM.nextInt(2400)) / (Math.max(0.25f, budget) * (1 + 2 * duststorm)));
		if (!day || !calm || Atmosphere.dry(1) < 0.5f || !room(Kind.DUST_DEVIL, budget)) return;
		for (int attempt = 0; attempt < 6; attempt++) {
			if (!column(level, 12, 36)) continue;
			BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
			BlockState ground = level.getBlockState(BELOW);
			if (!ground.is(BlockTags.SAND) || !level.getBlockState(POS).isAir() || !level.canSeeSky(POS)) continue;
			if (Atmosphere.dryness(level, POS) < 1) continue;
			add(new DustDevilParticle(level, POS.getX() + 0.5, POS.getY(), POS.getZ() + 0.5, ground.is(Blocks.RED_SAND)));
			return;
		}
	}

	/** Circles a few vultures high over dry ground on a long timer. */
	private static void tickVultures(ClientLevel level, float budget) {
		if (--vultureTimer > 0) return;
		vultureTimer = Math.round((600 + RANDOM.nextInt(1800)) / Math.max(0.25f, budget));
		// Computed directly because the number of free slots limits how many birds join the ring,
		// not just whether one may.
		int room = Math.max(1, Math.round(Kind.VULTURE.max * budget)) - Kind.VULTURE.live.size();
		if (!day || !calm || room < 1 || Atmosphere.dry(1) < 0.25f) return;

		double a = RANDOM.nextDouble() * Mth.TWO_PI;
		double r = 8 + RANDOM.nextDouble() * 40;
		int x = Mth.floor(camX + r * Math.cos(a));
		int z = Mth.floor(camZ + r * Math.sin(a));
		if (!level.hasChunk(x >> 4, z >> 4)) return;
		int ground = Heights.groundNoLeaves(level, x, z);
		if (Atmosphere.dryness(level, POS.set(x, ground, z)) <= 0) return;

		// Kept 4 blocks below the build limit.
		double y = Math.min(ground + 30 + RANDOM.nextDouble() * 30, level.getMaxY() - 4);
		float radius = 7 + RANDOM.nextFloat() * 7;
		float direction = RANDOM.nextBoolean() ? 1 : -1;
		float start = RANDOM.nextFloat() * Mth.TWO_PI;
		// Two or three birds, as room allows.
		int count = Math.min(room, 2 + RANDOM.nextInt(2));
		for (int i = 0; i < count; i++) {
			float ring = radius * (0.8f + RANDOM.nextFloat() * 0.4f);
			float speed = 0.15f + RANDOM.nextFloat() * 0.04f;
			add(new VultureParticle(level, x + 0.5, y + (RANDOM.nextDouble() - 0.5) * 6, z + 0.5,
				ring, start + Mth.TWO_PI * i / count + (RANDOM.nextFloat() - 0.5f) * 0.8f,
				direction * speed / ring));
		}
	}

	/**
	 * Kicks sand or snow up from beneath moving mobs near the camera.
	 * Entities are read only to emit particles — nothing about them is
	 * changed.
	 */
	private static void tickKicks(ClientLevel level, LivingHorizonsConfig cfg, float budget) {
		if (!room(Kind.KICK, budget)) return;
		// Only in dry or cold weather.
		if (Atmosphere.dry(1) < 0.02f && Atmosphere.cold(1) < 0.02f) return;
		// 24 blocks: the same radius that distanceToSqr checks against below.
		double range = Math.sqrt(KICK_RANGE_SQ);
		AABB area = new AABB(camX - range, camY - range, camZ - range,
			camX + range, camY + range, camZ + range);
		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area)) {
			if (!living.onGround() || living.isShiftKeyDown() || living.isSpectator()
				|| living.isInvisible() || living.isPassenger() || living.isInWater()) continue;
			double dx = living.getX() - living.xo;
			double dz = living.getZ() - living.zo;
			double speedSq = dx * dx + dz * dz;
			// >= 0.04 blocks/tick: a walk; anything slower kicks nothing up.
			if (speedSq < 0.0016) continue;
			// The faster the stride, the more often it kicks.
			int interval = speedSq > 0.0625 ? 3 : speedSq > 0.0225 ? 4 : 6;
			// Adding the entity id staggers kicks, so mobs walking together don't all throw grains
			// on the same tick.
			if ((living.tickCount + living.getId()) % interval != 0
				|| living.distanceToSqr(camX, camY, camZ) > KICK_RANGE_SQ) continue;
			kick(level, cfg, living, dx, dz, Math.sqrt(speedSq));
			if (!room(Kind.KICK, budget)) return;
		}
	}

	private static void kick(ClientLevel level, LivingHorizonsConfig cfg, LivingEntity living,
		double dx, double dz, double speed) {
		double x = living.getX();
		double y = living.getY();
		double z = living.getZ();
		// Reads the block at the feet and the one 0.2 below, which catches both snow layers and
		// the ground under them.
		BlockState feet = level.getBlockState(POS.set(x, y + 0.01, z));
		BlockState ground = level.getBlockState(BELOW.set(x, y - 0.2, z));

		float r;
		float g;
		float b;
		if (cfg.coldLife && (feet.is(BlockTags.SNOW) || snowy(ground))) {
			// Chips of snow scatter white.
			r = 0.96f;
			g = 0.97f;
			b = 1.0f;
		} else if (cfg.desertLife && ground.is(BlockTags.SAND)) {
			// Sand flies in its own colour.
			boolean red = ground.is(Blocks.RED_SAND);
			r = red ? 0.76f : 0.88f;
			g = red ? 0.43f : 0.82f;
			b = red ? 0.19f : 0.64f;
		} else {
			return;
		}

		// speed is at least 0.04 here, because slower mobs are skipped, so this division is safe.
		double dirX = dx / speed;
		double dirZ = dz / speed;
		float width = Math.max(0.2f, living.getBbWidth() * 0.6f);
		// Faster steps throw more grains.
		int count = speed > 0.25 ? 4 : speed > 0.15 ? 3 : 2;
		for (int i = 0; i < count; i++) {
			double px = x + (RANDOM.nextDouble() - 0.5) * width;
			double pz = z + (RANDOM.nextDouble() - 0.5) * width;
			double py = y + 0.05;
			if (free(level, px, py, pz)) {
				add(GrainParticle.kick(level, px, py, pz,
					// Flung up and back, against the direction of travel.
					-dirX * 0.04 + (RANDOM.nextDouble() - 0.5) * 0.06,
					0.08 + RANDOM.nextDouble() * 0.07,
					-dirZ * 0.04 + (RANDOM.nextDouble() - 0.5) * 0.06,
					r, g, b));
			}
		}
	}

	/**
	 * Counts down to a migration: when the timer runs out on a calm day with
	 * open sky at the camera, a flock sails across the sky from far away
	 * (see {@link BirdParticle#flock}).
	 */
	private static void tickFlocks(ClientLevel level, Minecraft mc, float budget) {
		if (--flockTimer > 0) return;
		flockTimer = Math.round((600 + RANDOM.nextInt(1200)) / Math.max(0.25f, budget));
		if (!day || !calm || !room(Kind.BIRD, budget)
			|| level.getBrightness(LightLayer.SKY, POS.set(camX, camY, camZ)) < 10) return;

		// Fly far and high: 45–65 % of the reach up, with the reach capped
		// at 140 blocks.
		double reach = Math.min(mc.options.getEffectiveRenderDistance() * 16 * 0.85, 140);
		double height = reach * (0.45 + RANDOM.nextDouble() * 0.2);
		double run = Math.sqrt(reach * reach - height * height) * 0.9;
		double y = Math.min(Math.max(camY, seaLevel) + height, level.getMaxY() - 4);

		// Head in a random direction, passing the camera at a random side offset.
		double heading = RANDOM.nextDouble() * Mth.TWO_PI;
		double dirX = Math.cos(heading);
		double dirZ = Math.sin(heading);
		double pass = (RANDOM.nextDouble() - 0.5) * run;
		// Starts a full run behind the camera along the heading, shifted sideways by the pass
		// offset, so the flock crosses near the camera.
		double startX = camX - dirX * run - dirZ * pass;
		double startZ = camZ - dirZ * run + dirX * pass;
		double speed = 0.35 + RANDOM.nextDouble() * 0.15;
		// Every bird lives for the whole crossing.
		int lifetime = (int) (run * 2 / speed);
		float size = 0.9f + RANDOM.nextFloat() * 0.4f;
		int count = 3 + RANDOM.nextInt(5);
		for (int i = 0; i < count; i++) {
			// Rank 0 leads. Then 1, 1, 2, 2 and so on alternate sides, each rank further back and
			// wider: a V.
			int rank = (i + 1) / 2;
			double side = (i & 1) == 1 ? 1 : -1;
			double back = rank * 2.4 + RANDOM.nextDouble() * 0.8;
			double lateral = side * rank * 2.2 + (RANDOM.nextDouble() - 0.5) * 0.8;
			add(BirdParticle.flock(level,
				startX - dirX * back - dirZ * lateral,
				y + (RANDOM.nextDouble() - 0.5) * 1.5,
				startZ - dirZ * back + dirX * lateral,
				dirX * speed, dirZ * speed, lifetime, size * (0.9f + RANDOM.nextFloat() * 0.2f)));
		}
	}

	/**
	 * Probes nearby water at least two blocks deep: a fish leaps out of the
	 * surface with a splash.
	 */
	private static void tickFish(ClientLevel level, float budget) {
		// Fish jump only by day or at dusk, and not in heavy rain.
		if (!day && !dusk) return;
		if (level.getRainLevel(1) > 0.5f || !room(Kind.FISH, budget)
			|| RANDOM.nextFloat() > 0.006f * budget) return;
		for (int attempt = 0; attempt < 4; attempt++) {
			if (!column(level, 5, 24) || !level.getBlockState(POS).isAir()) continue;
			BELOW.set(POS.getX(), POS.getY() - 1, POS.getZ());
			FluidState water = level.getFluidState(BELOW);
			if (!water.is(FluidTags.WATER)
				|| !level.getFluidState(PROBE.set(POS.getX(), POS.getY() - 2, POS.getZ())).is(FluidTags.WATER)) {
				continue;
			}
			double surface = BELOW.getY() + water.getHeight(level, BELOW);
			double x = POS.getX() + 0.5;
			double z = POS.getZ() + 0.5;
			double heading = RANDOM.nextDouble() * Mth.TWO_PI;
			double speed = 0.05 + RANDOM.nextDouble() * 0.05;
			add(new FishParticle(level, x, surface, z,
				Math.cos(heading) * speed, 0.3 + RANDOM.nextDouble() * 0.1, Math.sin(heading) * speed));
			splash(level, x, surface, z);
			return;
		}
	}

	/** A small splash on the water surface, spreading a ripple ring. */
	static void splash(ClientLevel level, double x, double surfaceY, double z) {
		Ripples.ring(level, x, surfaceY, z, 0.45f);
		for (int i = 0; i < 4; i++) {
			level.addParticle(ParticleTypes.SPLASH,
				x + (RANDOM.nextDouble() - 0.5) * 0.4, surfaceY + 0.05, z + (RANDOM.nextDouble() - 0.5) * 0.4,
				0, 0, 0);
		}
	}

	/**
	 * Checks one remembered light per tick, forgetting it once it is gone or
	 * out of range, and at night may release a moth at a known light.
	 */
	private static void tickMoths(ClientLevel level, float budget) {
		if (lightCount == 0) return;
		// One light inspected per tick, plus random releases: the per-tick state
		// reads are spread out instead of bunched on the same few blocks.
		lightCursor = (lightCursor + 1) % lightCount;
		POS.set(LIGHTS[lightCursor]);
		if (Mth.lengthSquared(POS.getX() - camX, POS.getY() - camY, POS.getZ() - camZ) > 32 * 32
			|| !loaded(level, POS) || !mothLight(level.getBlockState(POS))) {
			// Swap-removes the forgotten light. The entry moved into this slot is checked the next
			// time the cursor comes round to it.
			LIGHTS[lightCursor] = LIGHTS[--lightCount];
			return;
		}
		if (!night || !room(Kind.MOTH, budget) || RANDOM.nextFloat() > 0.05f * budget) return;

		// Picks any remembered light, not necessarily the one just checked, so it may not have
		// been rechecked this tick.
		long light = LIGHTS[RANDOM.nextInt(lightCount)];
		int near = 0;
		for (LifeParticle moth : Kind.MOTH.live) {
			// Relies on the MOTH list holding only MothParticle instances.
			if (((MothParticle) moth).anchor() == light) near++;
		}
		if (near < MOTHS_PER_LIGHT) {
			add(new MothParticle(level, POS.set(light), RANDOM.nextFloat() * Mth.TWO_PI));
		}
	}

	/**
	 * A puff of breath from the head of any player in the cold, within range
	 * of the camera. Each player is checked only once every
	 * {@link #BREATH_INTERVAL} ticks.
	 */
	private static void tickBreath(ClientLevel level, Minecraft mc, float budget) {
		// Skip the camera's own player in first person.
		Entity cameraEntity = mc.getCameraEntity();
		boolean firstPerson = mc.options.getCameraType().isFirstPerson();
		for (AbstractClientPlayer player : level.players()) {
			// Staggering by id spreads the players' checks over the 50-tick interval.
			if ((player.tickCount + player.getId()) % BREATH_INTERVAL != 0
				|| !room(Kind.BREATH, budget)) continue;
			if ((player != cameraEntity || !firstPerson) && !player.isSpectator()
				&& !player.isInvisible() && !player.isUnderWater()
				&& !(player.distanceToSqr(camX, camY, camZ) > 32 * 32)) {
				// Cold: high above sea level, or wherever the biome would snow.
				POS.set(player.getX(), player.getEyeY(), player.getZ());
				// Counts as cold more than 140 blocks above sea level, whatever the biome.
				boolean cold = POS.getY() > seaLevel + 140
					|| level.getBiome(POS).value().coldEnoughToSnow(POS, seaLevel);
				if (!cold) continue;
				// Just below the eyes, a little ahead along the head's facing.
				float yaw = player.getYHeadRot() * Mth.DEG_TO_RAD;
				// Head yaw 0 faces +Z: this turns the yaw into the facing direction on the ground
				// plane.
				double dirX = -Mth.sin(yaw);
				double dirZ = Mth.cos(yaw);
				add(new BreathParticle(level,
					player.getX() + dirX * 0.35, player.getEyeY() - 0.12, player.getZ() + dirZ * 0.35,
					dirX, dirZ));
			}
		}
	}

	// ---- world probes -----------------------------------------------------

	/** Picks a random ring column around the camera, leaving {@link #POS} there. */
	private static boolean column(ClientLevel level, double minRadius, double maxRadius) {
		return columnAt(level, RANDOM.nextDouble() * Mth.TWO_PI, minRadius, maxRadius);
	}

	/**
	 * Picks a column at a given bearing and random radius, leaving {@link #POS}
	 * there. Callers that want a direction (tumbleweeds spawning upwind) bias
	 * the angle before handing it here.
	 */
	private static boolean columnAt(ClientLevel level, double a, double minRadius, double maxRadius) {
		// Taking the square root of a lerp between squared radii spreads columns evenly over the
		// ring's area instead of crowding them near the inner edge.
		double r = Math.sqrt(Mth.lerp(RANDOM.nextDouble(), minRadius * minRadius, maxRadius * maxRadius));
		int x = Mth.floor(camX + r * Math.cos(a));
		int z = Mth.floor(camZ + r * Math.sin(a));
		if (!level.hasChunk(x >> 4, z >> 4)) return false;
		int y = Heights.groundNoLeaves(level, x, z);
		// Columns more than 32 blocks above or below the camera are rejected.
		if (Math.abs(y - camY) > 32) return false;
		POS.set(x, y, z);
		return true;
	}

	private static boolean loaded(ClientLevel level, BlockPos pos) {
		return level.hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
	}

	private static boolean temperate(ClientLevel level, float min, float max) {
		float temperature = level.getBiome(POS).value().getBaseTemperature();
		return temperature >= min && temperature <= max;
	}

	/** Whether there is no water at distance {@code dist} in some cardinal direction. */
	private static boolean shore(ClientLevel level, BlockPos water, int dist) {
		int x = water.getX();
		int y = water.getY();
		int z = water.getZ();
		return !level.getFluidState(PROBE.set(x + dist, y, z)).is(FluidTags.WATER)
			|| !level.getFluidState(PROBE.set(x - dist, y, z)).is(FluidTags.WATER)
			|| !level.getFluidState(PROBE.set(x, y, z + dist)).is(FluidTags.WATER)
			|| !level.getFluidState(PROBE.set(x, y, z - dist)).is(FluidTags.WATER);
	}

	/** A spot a drifting particle can occupy: no fluid, no solid block. */
	private static boolean open(ClientLevel level, double x, double y, double z) {
		PROBE.set(x, y, z);
		BlockState state = level.getBlockState(PROBE);
		return state.getFluidState().isEmpty() && state.getCollisionShape(level, PROBE).isEmpty();
	}

	/**
	 * Whether windblown sand or snow could be at (x, y, z): outside any fluid
	 * and outside the block's vertical extent. Snow layers are tested against
	 * their full shape rather than their collision shape.
	 */
	private static boolean free(ClientLevel level, double x, double y, double z) {
		PROBE.set(x, y, z);
		BlockState state = level.getBlockState(PROBE);
		if (!state.getFluidState().isEmpty()) return false;
		VoxelShape shape = state.is(Blocks.SNOW) ? state.getShape(level, PROBE) : state.getCollisionShape(level, PROBE);
		double local = y - PROBE.getY();
		// Grains may sit below or above the shape but not inside it. For example, a 2-layer snow
		// block spans 0 to 0.25, so a point 0.3 into the block passes.
		return shape.isEmpty() || local < shape.min(Direction.Axis.Y) || local >= shape.max(Direction.Axis.Y);
	}

	/** The ground a tumbleweed will catch and roll on: dusty, hard and flat-ish. */
	private static boolean tumbleweedGround(BlockState state) {
		return state.is(BlockTags.SAND) || state.is(BlockTags.TERRACOTTA) || state.is(Blocks.COARSE_DIRT)
			|| state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)
			|| state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE);
	}

	/** Whether a block is snow, or a block marked as snowy. */
	private static boolean snowy(BlockState state) {
		return state.is(BlockTags.SNOW)
			|| state.hasProperty(BlockStateProperties.SNOWY) && state.getValue(BlockStateProperties.SNOWY);
	}

	/** Bright enough, not fire, and not in fluid: a torch, lantern or glowstone. */
	private static boolean mothLight(BlockState state) {
		return state.getLightEmission() >= MOTH_LIGHT && !state.is(BlockTags.FIRE) && state.getFluidState().isEmpty();
	}

	/** Remembers a light for moth sampling, replacing a random one once full. */
	private static void rememberLight(long pos) {
		for (int i = 0; i < lightCount; i++) {
			// A light already remembered is not added twice.
			if (LIGHTS[i] == pos) return;
		}
		if (lightCount < MAX_LIGHTS) {
			LIGHTS[lightCount++] = pos;
		} else {
			// When the list is full, a random slot is overwritten, so older lights are slowly
			// replaced.
			LIGHTS[RANDOM.nextInt(MAX_LIGHTS)] = pos;
		}
	}

	private static float budget(Minecraft mc, LivingHorizonsConfig cfg) {
		ParticleStatus status = mc.options.particles().get();
		// Minimal particles give a budget of 0, which makes tick() clear everything.
		if (status == ParticleStatus.MINIMAL) return 0;
		float amount = (float) cfg.lifeAmount;
		// Decreased particles halve the budget.
		return status == ParticleStatus.DECREASED ? amount * 0.5f : amount;
	}
}
