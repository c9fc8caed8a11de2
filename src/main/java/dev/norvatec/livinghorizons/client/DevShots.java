package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.life.AmbientLife;
import dev.norvatec.livinghorizons.client.ripple.Waterfalls;
import dev.norvatec.livinghorizons.client.sky.NightSky;
import dev.norvatec.livinghorizons.client.tree.LeafSnow;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.config.Preset;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

/**
 * Automated screenshots for development. Dormant unless started with
 * {@code -Dlivinghorizons.devShots=true}: for each time and pitch in {@link #SHOTS} it sets the
 * time and the camera, hides the HUD, and writes a screenshot, so a change can be looked at
 * from several angles in one run.
 */
public final class DevShots {
    private static final boolean ENABLED = Boolean.getBoolean("livinghorizons.devShots");
    /** {@code {time, yaw, pitch}} per shot. */
    private static final float[][] SHOTS = {
        {23300, -90, -8}, {23300, 90, -8},   // dawn
        {6000, 0, 25},                        // noon
        {6000, -90, -5},                      // noon from the side
        {12800, 90, -8},                      // dusk
        {18000, -90, -5},                     // midnight
        {6000, -90, -5},                      // back to noon
    };

    /**
     * Opens, or creates, the singleplayer world named by
     * {@code -Dlivinghorizons.devNewWorld=<name>} as soon as the title screen shows.
     */
    private static final String NEW_WORLD = System.getProperty("livinghorizons.devNewWorld", "");
    private static boolean worldOpened;

    private static void openWorld(Minecraft mc) {
        // This is set before anything else, so a failed or cancelled open is not retried on the
        // next tick.
        worldOpened = true;
        // An existing world of that name is reopened rather than recreated. Cancelling the open
        // returns to the title screen, and the title screen will not trigger another attempt.
        if (mc.getLevelSource().levelExists(NEW_WORLD)) {
            mc.createWorldOpenFlows().openWorld(NEW_WORLD, () -> mc.gui.setScreen(new TitleScreen()));
            return;
        }
        LevelSettings settings = DevCompat.newWorld(NEW_WORLD);
        // A fixed seed gives every freshly created world the same terrain, so shots from different
        // runs can be compared. Structures are on and the bonus chest is off.
        WorldOptions options = new WorldOptions(20261103L, true, false);
        mc.createWorldOpenFlows().createFreshLevel(NEW_WORLD, settings, options,
            WorldPresets::createNormalWorldDimensions, mc.gui.screen());
    }

    private DevShots() {}

    private static int ticks;

    /**
     * Runs chat commands from {@code -Dlivinghorizons.devCommand=<text>} ({@code +} for spaces,
     * {@code ;} between commands) ten seconds in, then takes a shot and exits. {@code catnip}
     * instead bakes a few block models through catnip's buffer cache.
     */
    private static final String COMMAND = System.getProperty("livinghorizons.devCommand", "").replace('+', ' ');

    private static void command(Minecraft mc) {
        // This is set on every tick because this mode returns before tick() does the same.
        mc.options.pauseOnLostFocus = false;
        // Command mode counts from the world being ready, without tick()'s 200-tick offset.
        // Commands run at tick 200, a shot is taken at 400, and the game stops at 420. Tick 200
        // never logs diagnostics because the command branch takes it.
        int t = ++ticks;
        if (t == 200 && "catnip".equals(COMMAND)) {
            BlockState[] states = {Blocks.OAK_LEAVES.defaultBlockState(),
                Blocks.POPPY.defaultBlockState(), Blocks.STONE.defaultBlockState()};
            for (BlockState state : states) {
                try {
                    // The static block(BlockState) method is reached by name through reflection,
                    // so this code compiles and runs without catnip present. A missing class or
                    // method is only logged.
                    Class.forName("net.createmod.catnip.render.CachedBuffers")
                        .getMethod("block", BlockState.class).invoke(null, state);
                    LivingHorizons.LOGGER.info("Living Horizons dev catnip: {} baked", state);
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside block() arrives wrapped in the reflection
                    // exception. Logging its cause shows where it actually failed.
                    LivingHorizons.LOGGER.error("Living Horizons dev catnip: {} failed", state,
                        e.getCause() != null ? e.getCause() : e);
                }
            }
        } else if (t == 200) {
            IntegratedServer server = mc.getSingleplayerServer();
            // Commands run on the server thread, one per ';'-separated part, trimmed, using the
            // server's own command source. An empty COMMAND never gets here, because tick() checks
            // for it.
            server.execute(() -> {
                for (String command : COMMAND.split(";"))
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command.trim());
            });
        } else if (t % 40 == 0) LivingHorizons.LOGGER.info("LHDIAG {}", AmbientLife.debugCounts());
        if (t == 400) DevCompat.shot(mc, "lh_command.png");
        else if (t == 420) mc.stop();
    }

    /** Moves close to the nearest twig and looks at it. */
    private static void aimAtTwig(Minecraft mc) {
        Vec3 p = mc.player.position();
        Vec3 twig = dev.norvatec.livinghorizons.client.tree.TreeTwigs.nearest(p);
        if (twig == null) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: no twig to aim at");
            return;
        }
        IntegratedServer server = mc.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        // Off to the side of the twig, turned to face it.
        double x = twig.x + 2.2, z = twig.z + 1.4;
        // Yaw follows Minecraft's convention of a facing vector (-sin yaw, cos yaw). With the
        // camera offset by (+2.2, +1.4), this gives atan2(2.2, -1.4), about 122.5 degrees, which
        // points back toward -x and -z at the twig. The pitch of 15 looks slightly down, with the
        // feet one block below the twig.
        float yaw = (float) Math.toDegrees(Math.atan2(-(twig.x - x), twig.z - z));
        server.execute(() -> DevCompat.teleport(player, server.overworld(), x, twig.y - 1.0, z, yaw, 15f));
        DevCompat.hideGui(mc, true);
        LivingHorizons.LOGGER.info("Living Horizons dev shots: aiming at twig {}", twig);
    }

    /** Particle kinds seen by {@link #survey}, each prefixed with the time of day. */
    private static final java.util.Set<String> SEEN = new java.util.TreeSet<>();

    /**
     * Samples the diagnostic line every second at three times of day and logs which of our
     * particle kinds showed up at each.
     */
    private static void survey(Minecraft mc, int t) {
        long[] dayTimes = {6000, 12600, 18000};
        // Each time of day gets 700 ticks, 35 seconds. After three of them, at t = 2100, the seen
        // set is logged and the game stops.
        int walk = t / 700;
        if (walk >= dayTimes.length) {
            LivingHorizons.LOGGER.info("Living Horizons dev survey: seen {}", SEEN);
            mc.stop();
            return;
        }
        // The time is set once, on the first tick of each 700-tick block. Samples are taken every
        // 20 ticks after that.
        if (t % 700 == 0) {
            ServerLevel level = mc.getSingleplayerServer().overworld();
            long dayTime = dayTimes[walk];
            mc.getSingleplayerServer().execute(() -> DevCompat.time(level, dayTime));
        }
        if (t % 20 == 0) {
            String diag = diag();
            // "{KEY=val, KEY=val}": walk the keys and keep the ones seen active.
            int i = diag.indexOf('{');
            // An empty particle map prints as "{}". That is exactly i + 2 characters, so it is
            // skipped. Only a map with at least one entry is split.
            if (i >= 0 && diag.length() > i + 2) {
                // The entries come from a TreeMap's toString, "{A=1, B=2}". They are split on ", "
                // and each key is cut at its first '='.
                for (String entry : diag.substring(i + 1, diag.indexOf('}', i)).split(", ")) {
                    // Each key is stored as "<time of day>:<kind>". The set is a TreeSet of
                    // strings, so it sorts as text: "12600:…" comes before "18000:…", which comes
                    // before "6000:…".
                    SEEN.add(dayTimes[walk] + ":" + entry.substring(0, entry.indexOf('=')));
                }
            }
        }
    }

    /**
     * Biome to stand in, from {@code -Dlivinghorizons.devBiome=river|beach|desert|snowy|plains|swamp|ocean};
     * anything else means forest.
     */
    private static final String BIOME = System.getProperty("livinghorizons.devBiome", "");

    /** Teleports to the nearest biome matching {@link #BIOME}. */
    private static void moveToBiome(Minecraft mc) {
        net.minecraft.tags.TagKey<net.minecraft.world.level.biome.Biome> tag = switch (BIOME) {
            case "river" -> net.minecraft.tags.BiomeTags.IS_RIVER;
            case "beach" -> net.minecraft.tags.BiomeTags.IS_BEACH;
            case "desert" -> net.minecraft.tags.BiomeTags.HAS_DESERT_PYRAMID;
            case "snowy" -> net.minecraft.tags.BiomeTags.HAS_IGLOO;
            case "plains" -> net.minecraft.tags.BiomeTags.HAS_VILLAGE_PLAINS;
            case "swamp" -> net.minecraft.tags.BiomeTags.HAS_SWAMP_HUT;
            case "ocean" -> net.minecraft.tags.BiomeTags.IS_OCEAN;
            default -> net.minecraft.tags.BiomeTags.IS_FOREST;
        };
        IntegratedServer server = mc.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        server.execute(() -> {
            ServerLevel level = server.overworld();
            // The search reaches up to 6400 blocks out, in 32-block horizontal and 64-block
            // vertical steps. It returns null when nothing matches, which is logged.
            var spot = level.findClosestBiome3d(
                b -> b.is(tag)
                    // Frozen oceans are skipped.
                    && (!BIOME.equals("ocean")
                        || !(b.is(net.minecraft.world.level.biome.Biomes.FROZEN_OCEAN)
                            || b.is(net.minecraft.world.level.biome.Biomes.DEEP_FROZEN_OCEAN)))
                    // So are snowy beaches.
                    && (!BIOME.equals("beach") || !b.is(net.minecraft.world.level.biome.Biomes.SNOWY_BEACH)),
                player.blockPosition(), 6400, 32, 64);
            if (spot == null) {
                LivingHorizons.LOGGER.info("Living Horizons dev shots: no {} nearby", BIOME);
                return;
            }
            net.minecraft.core.BlockPos pos = spot.getFirst();
            // Load the chunk so its heightmap is real.
            level.getChunk(pos);
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(), pos.getZ());
            // With -Dlivinghorizons.devSky, fly high above the ground instead of standing on it.
            boolean high = Boolean.getBoolean("livinghorizons.devSky");
            if (high) {
                player.getAbilities().flying = true;
                player.onUpdateAbilities();
            }
            // With -Dlivinghorizons.devSky the player is flying 24 blocks above the surface.
            // Otherwise the player stands one block above the heightmap column.
            DevCompat.teleport(player, level, pos.getX() + 0.5, y + (high ? 24.0 : 1.0), pos.getZ() + 0.5, 0, 0);
            LivingHorizons.LOGGER.info("Living Horizons dev shots: moved to {} at {}", BIOME, pos);
        });
    }

    /**
     * One line of diagnostic state: a few tracked-collection sizes read by reflection, and how
     * many of our particles of each kind are alive.
     */
    private static String diag() {
        StringBuilder sb = new StringBuilder();
        for (String field : new String[] {
            "client.grass.GrassTufts:TUFTS",
            "client.tree.TreeTwigs:twigCount",
            "client.tree.TreeTwigs:TRUNKS"}) {
            String[] p = field.split(":");
            try {
                var f = Class.forName("dev.norvatec.livinghorizons." + p[0]).getDeclaredField(p[1]);
                f.setAccessible(true);
                Object v = f.get(null);
                // A map field is reported by its size. Any other value is printed with toString. A
                // class or field that cannot be found prints "=?" and the line is still produced.
                sb.append(p[1]).append('=')
                    .append(v instanceof java.util.Map<?, ?> map ? map.size() : v).append(' ');
            } catch (ReflectiveOperationException e) {
                sb.append(p[1]).append("=? ");
            }
        }
        // Our particles, found inside whatever maps the particle engine happens to store.
        java.util.Map<String, Integer> alive = new java.util.TreeMap<>();
        // Every Map-typed field of the particle engine is tried. Any field that cannot be read or
        // walked is skipped without a log line.
        for (var field : net.minecraft.client.particle.ParticleEngine.class.getDeclaredFields()) {
            if (!java.util.Map.class.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                Object particles = field.get(Minecraft.getInstance().particleEngine);
                // Only values that are collections are walked. Maps keyed in some other way, or
                // holding something that is not a collection, add nothing.
                for (Object bucket : ((java.util.Map<?, ?>) particles).values()) {
                    if (!(bucket instanceof java.util.Collection<?> list)) continue;
                    for (Object p : list) {
                        // Only classes from this mod's package are counted, by simple class name.
                        // The same name in two packages of the mod is merged into one count.
                        if (p.getClass().getName().startsWith("dev.norvatec"))
                            alive.merge(p.getClass().getSimpleName(), 1, Integer::sum);
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Not the engine's particle store. Fine.
            }
        }
        // The result looks like "TUFTS=3 twigCount=12 TRUNKS=4 {SomeParticle=7}". survey relies on
        // the particle counts being the last, brace-wrapped part.
        return sb.append(alive).toString();
    }

    /**
     * Moves next to the nearest ground bit of this kind at noon, looks down at it, and takes a
     * shot.
     */
    private static void closeUp(Minecraft mc, String kind, int step) {
        if (step == 0) {
            Vec3 p = mc.player.position();
            Vec3 bit = dev.norvatec.livinghorizons.client.ground.GroundBits.nearest(p.x, p.z, kind);
            if (bit == null) {
                LivingHorizons.LOGGER.info("Living Horizons dev shots: no {} nearby", kind);
                return;
            }
            IntegratedServer server = mc.getSingleplayerServer();
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            // Just above it and a little to the side, turned to face it.
            double x = bit.x + 0.9, z = bit.z + 0.6;
            // This uses the same yaw formula as aimAtTwig. An offset of (0.9, 0.6) gives about
            // 123.7 degrees. The steep pitch of 55 at 0.3 blocks above the bit frames the ground.
            float yaw = (float) Math.toDegrees(Math.atan2(-(bit.x - x), bit.z - z));
            server.execute(() -> {
                DevCompat.time(server.overworld(), 6000);
                DevCompat.teleport(player, server.overworld(), x, bit.y + 0.3, z, yaw, 55f);
            });
            DevCompat.hideGui(mc, true);
            LivingHorizons.LOGGER.info("Living Horizons dev shots: close-up of {} at {}", kind, bit);
        } else if (step == 30) {
            // The shot comes 30 ticks after the teleport and the switch to noon. The remaining 10
            // ticks of each 40-tick slot are unused.
            DevCompat.shot(mc, "lh_close_" + kind + ".png");
        }
    }

    /** Set for {@code -Dlivinghorizons.devCloseUps=true} to photograph each ground-bit effect. */
    private static final boolean CLOSE_UPS = Boolean.getBoolean("livinghorizons.devCloseUps");
    /** Ground-bit effects to photograph, one at a time. */
    private static final String[] CLOSE_UP_KINDS = {"leaf", "pebble", "twig", "mushroom"};

    /** Set for {@code -Dlivinghorizons.devWeather=true} to shoot the weather sequence. */
    private static final boolean WEATHER = Boolean.getBoolean("livinghorizons.devWeather");

    /**
     * A weather sequence from one spot facing a campfire: dry, rain, drying, then a
     * thunderstorm with visual-only lightning, and the campfire smoke once it has cleared.
     */
    private static void weather(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        if (t == 0) {
            // A campfire on the ground fourteen blocks north.
            BlockPos feet = mc.player.blockPosition();
            int x = feet.getX();
            int z = feet.getZ() - 14;
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 12000, 0, false, false);
                int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.CAMPFIRE.defaultBlockState());
            });
        }
        // Up at the sky during the storm, a little up at the smoke after it.
        mc.player.setYRot(180);
        // The camera looks 20 degrees down at the campfire. It looks 45 degrees up from the
        // storm's start at 1160 until 1399, then 12 degrees up for the smoke.
        mc.player.setXRot(t >= 1160 && t < 1400 ? -45 : t >= 1400 ? -12 : 20);
        // Weather changes are queued onto the server thread. Each takes effect on the server's
        // next task run, not on this tick.
        if (t == 110) server.execute(() -> DevCompat.weather(level, 0, 6000, true, false));
        else if (t == 830) server.execute(() -> DevCompat.weather(level, 12000, 0, false, false));
        else if (t == 1160) server.execute(() -> DevCompat.weather(level, 0, 6000, true, true));
        else if (t >= 1240 && t < 1400 && t % 40 == 0) {
            // A visual-only bolt every two seconds during the storm, so nothing is struck or
            // set on fire.
            BlockPos around = mc.player.blockPosition();
            server.execute(() -> {
                LightningBolt bolt = DevCompat.lightning(level);
                if (bolt != null) {
                    // Four bolts fall, at 1240, 1280, 1320 and 1360, about 67 blocks to the
                    // north-east. Frames 2 to 4 ticks after each bolt are saved as
                    // lh_w_flash_<t/40>_<t%40>. A null bolt skips that strike.
                    DevCompat.place(bolt, around.getX() + 30.5, around.getY(), around.getZ() - 59.5);
                    bolt.setVisualOnly(true);
                    level.addFreshEntity(bolt);
                }
            });
        } else if (t == 1400) server.execute(() -> DevCompat.weather(level, 12000, 0, false, false));
        // A few frames right after each bolt, to catch the flash.
        if (t >= 1240 && t < 1400 && t % 40 >= 2 && t % 40 <= 4)
            DevCompat.shot(mc, "lh_w_flash_" + (t / 40) + "_" + (t % 40) + ".png");
        if (t == 1230) DevCompat.shot(mc, "lh_w_storm.png");
        // Each named frame is taken 10 ticks before the next weather change: dry before the rain
        // at 110, rain before clearing at 830, drying before the storm at 1160, and smoke 20 ticks
        // after clearing at 1400.
        String when = switch (t) {
            case 100 -> "dry";
            case 820 -> "rain";
            case 1150 -> "drying";
            case 1420 -> "smoke";
            default -> null;
        };
        if (when != null) {
            LivingHorizons.LOGGER.info("Living Horizons dev weather: {} wet={}", when, Atmosphere.wet(1));
            DevCompat.shot(mc, "lh_w_" + when + ".png");
        }
        if (t == 1440) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devNight=true}: night sky shots. */
    private static final boolean NIGHT = Boolean.getBoolean("livinghorizons.devNight");

    /**
     * The night sky at midnight: a run of shots, the same view with shooting stars and aurora
     * off, then looking up with and without the milky way and twinkling stars.
     */
    private static void night(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        // Facing north a little up, then high into the western sky.
        mc.player.setYRot(t < 335 ? 180 : 90);
        mc.player.setXRot(t < 335 ? -20 : -75);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) server.execute(() -> {
            DevCompat.time(level, 18000);
            DevCompat.weather(level, 12000, 0, false, false);
        });
        // A shot every second and a half, with the sky's state logged.
        if (t >= 60 && t <= 300 && t % 30 == 0) {
            LivingHorizons.LOGGER.info("Living Horizons dev night: {} {} cold={} dry={} storm={}", t,
                NightSky.debug(), Atmosphere.cold(1), Atmosphere.dry(1), Atmosphere.snowstorm(1));
            DevCompat.shot(mc, "lh_n_" + t + ".png");
        }
        // The same moment with shooting stars and aurora off.
        if (t == 305) { c.shootingStars = false; c.aurora = false; NightSky.clear(); }
        if (t == 330) {
            DevCompat.shot(mc, "lh_n_off.png");
            c.shootingStars = true;
            c.aurora = true;
        }
        // Looking up, with the milky way and twinkling stars on and off.
        if (t == 345) DevCompat.shot(mc, "lh_n_up.png");
        else if (t == 350) { c.milkyWay = false; c.twinklingStars = false; }
        else if (t == 360) {
            DevCompat.shot(mc, "lh_n_up_off.png");
            c.milkyWay = true;
            c.twinklingStars = true;
        }
        else if (t == 370) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devPrints=true} to shoot footprints. */
    private static final boolean PRINTS = Boolean.getBoolean("livinghorizons.devPrints");

    /**
     * Footprints on a fresh strip of snow (sand with {@code -Dlivinghorizons.devPrintsGround=sand})
     * built above the spawn: a cow and a wolf walk along it, the player walks forward, turns
     * back to look at the tracks, and the mod is toggled off and on again for a comparison pair.
     */
    private static void prints(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        if (t == 0) {
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 12000, 0, false, false);
                // Snow by default, sand on request.
                net.minecraft.world.level.block.state.BlockState snow =
                    System.getProperty("livinghorizons.devPrintsGround", "snow").equals("sand")
                        ? net.minecraft.world.level.block.Blocks.SAND.defaultBlockState()
                        : net.minecraft.world.level.block.Blocks.SNOW_BLOCK.defaultBlockState();
                net.minecraft.core.BlockPos home = player.blockPosition().above(30);
                // The strip is 11 blocks wide and 30 long, running north from dz = 3. Stone sits
                // two below the feet with the chosen ground on top, under four blocks of air.
                for (int dx = -5; dx <= 5; dx++) for (int dz = 3; dz >= -26; dz--) {
                    level.setBlockAndUpdate(home.offset(dx, -2, dz),
                        net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), snow);
                    for (int dy = 0; dy < 4; dy++)
                        level.setBlockAndUpdate(home.offset(dx, dy, dz),
                            net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                }
                player.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
                // A cow and a wolf walking the strip beside the player.
                for (int i = 0; i < 2; i++) {
                    net.minecraft.world.entity.Mob mob = i == 0 ? DevCompat.cow(level) : DevCompat.wolf(level);
                    if (mob == null) continue;
                    // Three blocks to either side of the player.
                    double side = i == 0 ? 3 : -3;
                    DevCompat.place(mob, player.getX() + side, player.getY(), player.getZ(), 180, 0);
                    level.addFreshEntity(mob);
                    // Each mob heads 22 blocks north along its own lane, 3 blocks either side of
                    // the player, at 1.2 times normal speed. A mob that DevCompat cannot create is
                    // skipped.
                    mob.getNavigation().moveTo(player.getX() + side, player.getY(),
                        player.getZ() - 22, 1.2);
                }
            });
        }
        // Walk north for four and a half seconds, then turn around and look down at the tracks.
        mc.player.setYRot(t < 112 ? 180 : 0);
        mc.player.setXRot(t < 112 ? 10 : 38);
        // Walking forward is held for 90 ticks, from 10 to 99, which is 4.5 seconds. The turn to
        // face the tracks follows at 112.
        mc.options.keyUp.setDown(t >= 10 && t < 100);
        if (t == 130) {
            LivingHorizons.LOGGER.info("Living Horizons dev prints: ground={} particles={}",
                level.getBlockState(mc.player.blockPosition().below()),
                mc.particleEngine.countParticles());
            DevCompat.shot(mc, "lh_p_walk.png");
        }
        else if (t == 140 || t == 175) LivingHorizonsClient.toggleEnabled(mc);
        else if (t == 160 || t == 200) {
            // The mod is toggled at 140 and again at 175. The off frame at 160 and the on frame at
            // 200 each fall between toggles, and the run ends in the state it started in.
            LivingHorizons.LOGGER.info("Living Horizons dev prints: enabled={} excluded={}",
                LivingHorizonsConfig.get().enabled, Exclusions.active());
            DevCompat.shot(mc, t == 160 ? "lh_p_off.png" : "lh_p_on.png");
        }
        else if (t == 210) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    private static final boolean STALL = Boolean.getBoolean("livinghorizons.devStall");

    /** Floor position of the stall built for the sun-shadow shots. */
    private static net.minecraft.core.BlockPos stallFeet;

    /**
     * Sun shadows around a small stall built at height 200: fences under a slab roof, a
     * glowstone, a torch, farmland, pressure plates and a few summoned mobs. Shot from far,
     * near and under the roof, with and without sun shadows, and in third person.
     */
    private static void stall(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        long dayTime = Long.getLong("livinghorizons.devShotTime", 3000);
        if (t == 0) {
            // Start with sun shadows on.
            c.sunShadows = true;
            // The stall's height is fixed at 200 whatever the terrain. Later ticks reuse stallFeet
            // because the player will have moved by then.
            stallFeet = new net.minecraft.core.BlockPos(player.blockPosition().getX(), 200, player.blockPosition().getZ());
            net.minecraft.core.BlockPos home = stallFeet;
            server.execute(() -> {
                DevCompat.time(level, dayTime);
                DevCompat.weather(level, 12000, 0, false, false);
                net.minecraft.world.level.block.state.BlockState stone =
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState air =
                    net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
                for (int dx = -8; dx <= 8; dx++) for (int dz = 6; dz >= -20; dz--) {
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), stone);
                    for (int dy = 0; dy < 8; dy++) level.setBlockAndUpdate(home.offset(dx, dy, dz), air);
                }
                net.minecraft.world.level.block.state.BlockState fence =
                    net.minecraft.world.level.block.Blocks.OAK_FENCE.defaultBlockState();
                for (int dy = 0; dy < 3; dy++) {
                    level.setBlockAndUpdate(home.offset(-2, dy, -8), fence);
                    level.setBlockAndUpdate(home.offset(2, dy, -8), fence);
                    level.setBlockAndUpdate(home.offset(-2, dy, -12), fence);
                    level.setBlockAndUpdate(home.offset(2, dy, -12), fence);
                    level.setBlockAndUpdate(home.offset(5, dy, -3), stone); // a stone pillar
                }
                net.minecraft.world.level.block.state.BlockState slab =
                    net.minecraft.world.level.block.Blocks.SPRUCE_SLAB.defaultBlockState();
                for (int dx = -3; dx <= 3; dx++) for (int dz = -13; dz <= -7; dz++)
                    level.setBlockAndUpdate(home.offset(dx, 3, dz), slab);
                level.setBlockAndUpdate(home.offset(0, 0, -10), net.minecraft.world.level.block.Blocks.GLOWSTONE.defaultBlockState());
                level.setBlockAndUpdate(home.offset(3, 0, -3), net.minecraft.world.level.block.Blocks.TORCH.defaultBlockState());
                // Farmland on one side, pressure plates on the other.
                net.minecraft.world.level.block.state.BlockState farmland =
                    net.minecraft.world.level.block.Blocks.FARMLAND.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState pressure =
                    net.minecraft.world.level.block.Blocks.STONE_PRESSURE_PLATE.defaultBlockState();
                for (int dx = 2; dx <= 3; dx++) for (int dz = 1; dz <= 2; dz++) {
                    level.setBlockAndUpdate(home.offset(-dx, -1, dz), farmland);
                    level.setBlockAndUpdate(home.offset(dx, 0, dz), pressure);
                }
                // Start 4.5 blocks south of the stall, facing north and looking 20 degrees down,
                // for the far shot at tick 90.
                DevCompat.teleport(player, level, home.getX() + 0.5, home.getY(), home.getZ() + 4.5, 180, 20f);
                // Mobs and an item summoned through commands, positioned relative to the stall.
                net.minecraft.commands.Commands commands = server.getCommands();
                net.minecraft.commands.CommandSourceStack source =
                    server.createCommandSourceStack().withSuppressedOutput();
                String[] summons = {
                    "cow ~-3 ~ ~-2 {NoAI:1b,Rotation:[90f,0f]}",
                    "villager ~3 ~ ~-2 {NoAI:1b,Rotation:[-60f,0f]}",
                    // An armor stand with its right arm raised.
                    "armor_stand ~0.5 ~ ~-4 {ShowArms:1b,Pose:{RightArm:[-90f,0f,0f]},Rotation:[200f,0f]}",
                    "chicken ~-1 ~ ~0 {NoAI:1b}",
                    // A sword on the floor that is never picked up and never despawns.
                    "item ~1.5 ~0.2 ~0.5 {Item:{id:\"minecraft:diamond_sword\",count:1},PickupDelay:32767,Age:-32768}"};
                // Each summon runs under "execute positioned" at the stall floor, so the ~ offsets
                // are relative to the stall. Output is suppressed to keep chat out of the frames.
                for (String summon : summons)
                    commands.performPrefixedCommand(source, "execute positioned " + home.getX() + " " + home.getY()
                        + " " + home.getZ() + " run summon " + summon);
            });
        }
        // Far view, then closer.
        if (t == 90) {
            DevCompat.shot(mc, "lh_s_far.png");
            net.minecraft.core.BlockPos home = stallFeet;
            server.execute(() -> DevCompat.teleport(player, level, home.getX() + 0.5, home.getY(), home.getZ() - 5.5, 180, 55f));
        } else if (t == 140) {
            // Near view, then under the roof looking down.
            DevCompat.shot(mc, "lh_s_near.png");
            net.minecraft.core.BlockPos home = stallFeet;
            // This puts the player at z - 9.5, inside the 7 by 7 slab roof that spans dz -13..-7.
            // A pitch of 80 looks almost straight down.
            server.execute(() -> DevCompat.teleport(player, level, home.getX() + 0.5, home.getY(), home.getZ() - 9.5, 180, 80f));
        } else if (t == 190) {
            // Under the roof with sun shadows on.
            DevCompat.shot(mc, "lh_s_under.png");
            c.sunShadows = false;
        } else if (t == 220) {
            // The same view with sun shadows off.
            DevCompat.shot(mc, "lh_s_under_off.png");
            c.sunShadows = true;
            // Out from under it.
            net.minecraft.core.BlockPos home = stallFeet;
            server.execute(() -> DevCompat.teleport(player, level, home.getX() + 0.5, home.getY(), home.getZ() + 3.5, 180, 40f));
        } else if (t == 270) {
            // The mobs, then in third person.
            DevCompat.shot(mc, "lh_s_mobs.png");
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        } else if (t == 310) {
            DevCompat.shot(mc, "lh_s_third.png");
            // Back to first person, with sun shadows off.
            mc.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
            c.sunShadows = false;
        } else if (t == 330) {
            DevCompat.shot(mc, "lh_s_mobs_off.png");
        } else if (t == 340) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
        // Hold the time of day.
        if (t > 0 && t % 20 == 0) server.execute(() -> DevCompat.time(level, dayTime));
    }

    /** Set for {@code -Dlivinghorizons.devPresets=true} to check each preset configures. */
    private static final boolean PRESETS = Boolean.getBoolean("livinghorizons.devPresets");

    /** Shots at noon with the mod off, then with each preset applied in turn. */
    private static void presets(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) {
            // Off first, for a baseline shot.
            c.enabled = false;
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 12000, 0, false, false);
            });
        } else if (t == 80) {
            DevCompat.shot(mc, "lh_cfg_off.png");
            c.enabled = true;
            // Each preset gets 80 ticks before its shot. The run finishes with BALANCED applied,
            // whatever was set before.
            Preset.MINIMUM.apply(c);
        } else if (t == 160) {
            DevCompat.shot(mc, "lh_cfg_minimum.png");
            Preset.BALANCED.apply(c);
        } else if (t == 240) {
            DevCompat.shot(mc, "lh_cfg_balanced.png");
            Preset.MAXIMUM.apply(c);
        } else if (t == 320) {
            DevCompat.shot(mc, "lh_cfg_maximum.png");
            Preset.BALANCED.apply(c);
        } else if (t == 330) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
        // The time is reset to noon every second so the lighting does not drift between presets.
        if (t > 0 && t % 20 == 0) server.execute(() -> DevCompat.time(level, 6000));
    }

    private static final boolean FALLS = Boolean.getBoolean("livinghorizons.devFalls");

    /**
     * Waterfalls down a stone wall built above the spawn: one from high up into a pool, a
     * shorter one beside it. Shots at three moments, then with the effect off.
     */
    private static void falls(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) {
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 12000, 0, false, false);
                net.minecraft.world.level.block.state.BlockState stone =
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState water =
                    net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState air =
                    net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
                net.minecraft.core.BlockPos home = player.blockPosition().above(30);
                // The floor is 15 by 18 blocks. The stone wall at dz = -13 is 15 blocks wide and
                // 16 high, and the pool covers dx -3..3, dz -12..-6.
                for (int dx = -7; dx <= 7; dx++) for (int dz = 3; dz >= -14; dz--) {
                    level.setBlockAndUpdate(home.offset(dx, -2, dz), stone);
                    // A pool in front of the wall.
                    boolean pool = dx >= -3 && dx <= 3 && dz <= -6 && dz >= -12;
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), pool ? water : stone);
                    for (int dy = 0; dy < 16; dy++)
                        // A wall behind the pool, so the water has something to fall down.
                        level.setBlockAndUpdate(home.offset(dx, dy, dz), dz == -13 ? stone : air);
                }
                // Two water sources against the wall, one high, one low.
                level.setBlockAndUpdate(home.offset(0, 13, -12), water);
                // The low source sits at dx = 5, outside the pool, so it spills onto the stone
                // floor. The high one falls about 14 blocks into the water.
                level.setBlockAndUpdate(home.offset(5, 4, -12), water);
                player.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
            });
        }
        // Facing north at the wall, looking a little up.
        mc.player.setYRot(180);
        mc.player.setXRot(-8);
        // Frames at 160, 200 and 240 show the falls developing. The effect is switched off at 245
        // and shot off 45 ticks later.
        if (t == 160 || t == 200 || t == 240) {
            LivingHorizons.LOGGER.info("Living Horizons dev falls: {} particles={}",
                Waterfalls.debug(), mc.particleEngine.countParticles());
            DevCompat.shot(mc, "lh_w_" + t + ".png");
        }
        else if (t == 245) c.waterfalls = false;
        else if (t == 290) DevCompat.shot(mc, "lh_w_off.png");
        else if (t == 300) {
            c.waterfalls = true;
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devLeafSnow=true} to watch snow lodge in a tree. */
    private static final boolean LEAF_SNOW = Boolean.getBoolean("livinghorizons.devLeafSnow");

    /**
     * Two rows of small trees built above the spawn in falling weather, shot over time, then
     * after the weather has cleared and with the effect off.
     */
    private static void leafSnow(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) {
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 0, 12000, true, false);
                net.minecraft.world.level.block.state.BlockState stone =
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState air =
                    net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState log =
                    net.minecraft.world.level.block.Blocks.SPRUCE_LOG.defaultBlockState();
                net.minecraft.core.BlockPos home = player.blockPosition().above(30);
                for (int dx = -9; dx <= 9; dx++) for (int dz = 3; dz >= -16; dz--) {
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), stone);
                    for (int dy = 0; dy < 12; dy++)
                        level.setBlockAndUpdate(home.offset(dx, dy, dz), air);
                }
                // Two rows of four small trees.
                net.minecraft.world.level.block.Block[] species = {
                    net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES,
                    net.minecraft.world.level.block.Blocks.OAK_LEAVES,
                    net.minecraft.world.level.block.Blocks.BIRCH_LEAVES,
                    net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES};
                for (int i = 0; i < 8; i++) {
                    // Trees stand 5 blocks apart at dx = -7, -2, 3, 8, in a near row at dz = -6
                    // and a far row at dz = -12.
                    net.minecraft.core.BlockPos root = home.offset(-7 + (i % 4) * 5, 0, i < 4 ? -6 : -12);
                    // Persistent, so the leaves don't decay.
                    net.minecraft.world.level.block.state.BlockState leaves =
                        species[i % 4].defaultBlockState().setValue(
                            net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
                    for (int dy = 0; dy < 5; dy++) level.setBlockAndUpdate(root.above(dy), log);
                    // A rough ball of leaves around the top of the trunk.
                    for (int dy = 2; dy <= 5; dy++) {
                        // The lower two leaf layers use radius 2 and the upper two radius 1. A
                        // layer keeps cells with |dx| + |dz| below twice the radius, which drops
                        // the corners, and it skips the trunk column except on the top layer.
                        int radius = dy <= 3 ? 2 : 1;
                        for (int dx = -radius; dx <= radius; dx++)
                            for (int dz = -radius; dz <= radius; dz++)
                                if ((dx != 0 || dz != 0 || dy == 5) && Math.abs(dx) + Math.abs(dz) < radius * 2)
                                    level.setBlockAndUpdate(root.offset(dx, dy, dz), leaves);
                    }
                }
                // A block to stand on, above and in front of the near row.
                level.setBlockAndUpdate(home.offset(0, 6, 3), stone);
                // This places the player on the stone block set at home + (0, 6, 3), above and in
                // front of the near row.
                player.teleportTo(home.getX() + 0.5, home.getY() + 7, home.getZ() + 3.5);
                LivingHorizons.LOGGER.info("Living Horizons dev leaf snow: built at {}", home);
            });
        }
        mc.player.setYRot(180);
        // Looking down over the trees.
        mc.player.setXRot(28);
        // Shots are taken every 80 ticks while the weather falls. After it is cleared at 225, the
        // "after" frame comes at 520, giving 295 ticks of settling.
        if (t == 60 || t == 140 || t == 220) {
            LivingHorizons.LOGGER.info("Living Horizons dev leaf snow: {} particles={} snowing={} at {}",
                LeafSnow.debug(), mc.particleEngine.countParticles(), mc.level.isRaining(), mc.player.blockPosition());
            DevCompat.shot(mc, "lh_s_" + t + ".png");
        }
        // Clear weather, then shots after it and with the effect off.
        else if (t == 225) server.execute(() -> DevCompat.weather(level, 12000, 0, false, false));
        else if (t == 520) {
            LivingHorizons.LOGGER.info("Living Horizons dev leaf snow: {} snowing={}",
                LeafSnow.debug(), mc.level.isRaining());
            DevCompat.shot(mc, "lh_s_after.png");
        }
        else if (t == 525) c.leafSnow = false;
        else if (t == 545) {
            LivingHorizons.LOGGER.info("Living Horizons dev leaf snow: {}", LeafSnow.debug());
            DevCompat.shot(mc, "lh_s_off.png");
        }
        else if (t == 555) {
            c.leafSnow = true;
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devRain=true} to compare straight rain against slanted. */
    private static final boolean RAIN = Boolean.getBoolean("livinghorizons.devRain");

    /** Slanted rain at noon, shot on and off, then in a thunderstorm. */
    private static void rain(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) {
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 0, 12000, true, false);
            });
        }
        // Looking out nearly level.
        mc.player.setYRot(28);
        mc.player.setXRot(-5);
        if (t == 100) DevCompat.shot(mc, "lh_r_on.png");
        else if (t == 105) c.slantedRain = false;
        else if (t == 115) {
            DevCompat.shot(mc, "lh_r_off.png");
            c.slantedRain = true;
            // Then a thunderstorm.
            server.execute(() -> DevCompat.weather(level, 0, 12000, true, true));
        }
        else if (t == 260) {
            LivingHorizons.LOGGER.info("Living Horizons dev rain: thunder={}", mc.level.getThunderLevel(1));
            DevCompat.shot(mc, "lh_r_storm.png");
        }
        else if (t == 270) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devFog=true} to shoot the ground fog. */
    private static final boolean FOG = Boolean.getBoolean("livinghorizons.devFog");

    /**
     * Ground fog before dawn, at sunrise, at night and by day, seen in spectator mode from nine
     * blocks above the ground, then with the fog off.
     */
    private static void fog(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        if (t == 0) {
            server.execute(() -> {
                DevCompat.time(level, 22600);   // before dawn
                DevCompat.weather(level, 12000, 0, false, false);
                player.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
                // Nine blocks above the ground.
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    player.getBlockX(), player.getBlockZ());
                player.teleportTo(player.getX(), top + 9, player.getZ());
            });
        }
        // Facing the yaw from -Dlivinghorizons.devYaw, looking a little down.
        mc.player.setYRot(Float.parseFloat(System.getProperty("livinghorizons.devYaw", "150")));
        mc.player.setXRot(14);
        // Each time jump comes 10 ticks after the previous stage's frame. For example, "sunrise"
        // at 290 is 80 ticks after the jump to 23950, which puts it past the turn of the day.
        long time = switch (t) {
            case 210 -> 23950;      // just before sunrise
            case 300 -> 18000;      // midnight
            case 400 -> 6000;       // noon
            case 470 -> 23950;      // just before sunrise again
            default -> -1;
        };
        if (time >= 0) {
            server.execute(() -> DevCompat.time(level, time));
            // Night vision for the night shot.
            if (t == 300) server.execute(() -> player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 2000, 0, false, false)));
            else if (t == 400) server.execute(() -> player.removeEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
        }
        String stage = switch (t) {
            case 200 -> "predawn";
            case 290 -> "sunrise";
            case 390 -> "night";
            case 460 -> "day";
            case 560 -> "off";
            default -> null;
        };
        // Fog is switched off at 480, 80 ticks before the "off" frame. It is turned back on at
        // 570.
        if (t == 480) c.groundFog = false;
        if (stage != null) {
            LivingHorizons.LOGGER.info("Living Horizons dev fog: {} {}", stage, GroundFog.debug());
            DevCompat.shot(mc, "lh_f_" + stage + ".png");
        }
        if (t == 570) {
            c.groundFog = true;
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devBoat=true} to shoot boats and their wakes. */
    private static final boolean BOAT = Boolean.getBoolean("livinghorizons.devBoat");

    /**
     * A boat ride from the spawn: lily pads around the start, wake shots while rowing and
     * turning, then a shot with the overworld excluded.
     */
    private static void boat(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        if (t == 0) {
            // Third person, to see the boat.
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> {
                DevCompat.time(level, 6000);
                DevCompat.weather(level, 12000, 0, false, false);
                Entity boat = DevCompat.boat(level);
                // Climb to the first air block above the player.
                net.minecraft.core.BlockPos.MutableBlockPos surface = player.blockPosition().mutable();
                // The search climbs only as far as the world's top. Without any air in that column
                // the boat is placed at the top.
                while (surface.getY() < level.getMaxY() && !level.getBlockState(surface).isAir())
                    surface.move(0, 1, 0);
                if (boat != null) {
                    DevCompat.place(boat, player.getX(), surface.getY(), player.getZ(), player.getYRot(), 0);
                    level.addFreshEntity(boat);
                    DevCompat.ride(player, boat);
                }
                // Lily pads on the water around the spawn.
                net.minecraft.core.BlockPos water = player.blockPosition();
                for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
                    // Only every other cell gets a pad, and the ring within Manhattan distance 3
                    // of the spawn is left open for the boat. Java's % keeps the sign, so odd
                    // negative sums are skipped as well.
                    if ((dx + dz) % 2 != 0 || Math.abs(dx) + Math.abs(dz) < 3) continue;
                    // A pad goes on the lowest water block within 3 blocks below to 1 block above
                    // the spawn height that has air above it. Only one pad is placed per column.
                    for (int dy = -3; dy <= 1; dy++) {
                        net.minecraft.core.BlockPos at = water.offset(dx, dy, dz);
                        if (level.getFluidState(at).is(net.minecraft.tags.FluidTags.WATER)
                            && level.getBlockState(at.above()).isAir()) {
                            level.setBlockAndUpdate(at.above(),
                                net.minecraft.world.level.block.Blocks.LILY_PAD.defaultBlockState());
                            break;
                        }
                    }
                }
            });
        }
        // Row forward from three seconds in, turning for the last quarter of every six seconds.
        if (mc.player.getVehicle() instanceof net.minecraft.world.entity.vehicle.boat.AbstractBoat b && t < 330) {
            // Forward input starts at 60. The right turn is held for the last 30 ticks of every
            // 120, and all input stops at 330, when the exclusion shots begin.
            b.setInput(false, t % 120 >= 90, t >= 60, false);
            mc.player.setXRot(t < 60 ? 50 : 25);
        }
        if (t == 30 || t == 50) DevCompat.shot(mc, "lh_b_lily_" + t + ".png");
        if (t == 200 || t == 260 || t == 320) {
            LivingHorizons.LOGGER.info("Living Horizons dev boat: shot at {} riding={}", t, mc.player.getVehicle());
            DevCompat.shot(mc, "lh_b_wake_" + t + ".png");
        }
        // Exclude the overworld for one shot, then bring it back.
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        // The overworld is excluded from 330 to 380, with the frame at 370. Afterwards the setting
        // is left empty.
        if (t == 330) c.excludedDimensions = "overworld";
        else if (t == 370) {
            LivingHorizons.LOGGER.info("Living Horizons dev boat: excluded={}", Exclusions.active());
            DevCompat.shot(mc, "lh_b_excluded.png");
        }
        else if (t == 380) c.excludedDimensions = "";
        else if (t == 390) {
            LivingHorizons.LOGGER.info("Living Horizons dev boat: excluded={}", Exclusions.active());
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /**
     * Which detail to shoot, from {@code -Dlivinghorizons.devDetails=water|caustics|clouds|
     * desert|swamp|scene}; anything else shoots wind streaks and falling leaves.
     */
    private static final String DETAILS = System.getProperty("livinghorizons.devDetails", "");

    /** Floor position of the platform built for the {@code scene} shots. */
    private static net.minecraft.core.BlockPos sceneFeet;

    private static void details(Minecraft mc, int t) {
        if ("scene".equals(DETAILS)) {
            detailScene(mc, t);
            return;
        }
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        long time = switch (DETAILS) {
            case "water" -> 12150;
            case "swamp" -> 9000;
            case "caustics" -> 3500;
            case "clouds" -> 4500;
            default -> 6000;
        };
        // Cloud shadows start on.
        if (t == 0 && "clouds".equals(DETAILS)) setDetail(c, true);
        if (t == 0) {
            server.execute(() -> {
                DevCompat.time(level, time);
                // -Dlivinghorizons.devWet shoots in the rain.
                if (Boolean.getBoolean("livinghorizons.devWet"))
                    DevCompat.weather(level, 0, 12000, true, false);
                else DevCompat.weather(level, 12000, 0, false, false);
                player.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
                // Just above the ground.
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    player.getBlockX(), player.getBlockZ());
                // The camera height depends on the detail. Swamp and caustics sit 3 blocks up and
                // desert 2, everything else 6. Clouds and desert are moved again below.
                player.teleportTo(player.getX(),
                    top + ("swamp".equals(DETAILS) || "caustics".equals(DETAILS) ? 3
                        : "desert".equals(DETAILS) ? 2 : 6), player.getZ());
                // Swamp and caustics get a pool dug in front of the camera. For caustics it
                // deepens to the side and further out, over a sand bed with kelp and seagrass.
                if ("swamp".equals(DETAILS) || "caustics".equals(DETAILS)) {
                    // The pool sits at +z, straight ahead of the yaw-0 camera, which faces south.
                    // Its top water layer replaces the surface block.
                    for (int dx = -4; dx <= 4; dx++) for (int dz = 2; dz <= 10; dz++) {
                        int x = player.getBlockX() + dx, z = player.getBlockZ() + dz;
                        net.minecraft.core.BlockPos floor = new net.minecraft.core.BlockPos(x, top - 1, z);
                        // The caustics depth rises across the pool and steps up past dz = 6. dx =
                        // -4..-2 gives 1, -1..1 gives 2, and 2..4 gives 3, plus 1 further out. For
                        // example, dx = 4, dz = 8 gives 1 + 2 + 1 = 4 blocks. Swamp pools are a
                        // flat 2 blocks deep.
                        int water = "caustics".equals(DETAILS) ? 1 + (dx + 4) / 3 + (dz > 6 ? 1 : 0) : 2;
                        for (int d = 0; d < water; d++)
                            level.setBlockAndUpdate(floor.below(d),
                                net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
                        if ("caustics".equals(DETAILS)) {
                            level.setBlockAndUpdate(floor.below(water),
                                net.minecraft.world.level.block.Blocks.SAND.defaultBlockState());
                            // One column in three gets a plant in its lowest water block: kelp
                            // where the water is deeper than 2 blocks, seagrass otherwise. Java's
                            // % keeps the sign, so only sums that are exact multiples of 3
                            // qualify.
                            if ((dx + dz) % 3 == 0)
                                level.setBlockAndUpdate(floor.below(water - 1),
                                    water > 2 ? net.minecraft.world.level.block.Blocks.KELP_PLANT.defaultBlockState()
                                        : net.minecraft.world.level.block.Blocks.SEAGRASS.defaultBlockState());
                        }
                        for (int dy = 0; dy < 6; dy++)
                            level.setBlockAndUpdate(floor.above(dy + 1),
                                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                    }
                }
                if ("clouds".equals(DETAILS)) {
                    // -Dlivinghorizons.devY sets the height outright, otherwise
                    // -Dlivinghorizons.devLift above the ground.
                    Integer lifted = Integer.getInteger("livinghorizons.devY");
                    player.teleportTo(player.getX(),
                        lifted != null ? lifted : top + Integer.getInteger("livinghorizons.devLift", 90),
                        player.getZ());
                }
                // Black concrete posts in the distance at eye height, to see the shimmer against.
                if ("desert".equals(DETAILS)) {
                    player.teleportTo(player.getX(), top + 30, player.getZ());
                    int eye = top + 31;
                    for (int dx = -24; dx <= 24; dx += 4) {
                        // This places 13 posts, 4 blocks apart across x = -24..24. Each stands 40
                        // to 59 blocks ahead, staggered by |dx| % 20, and is 7 blocks tall around
                        // the camera's height.
                        int wz = player.getBlockZ() + 40 + Math.abs(dx) % 20;
                        for (int dy = -2; dy <= 4; dy++)
                            level.setBlockAndUpdate(new net.minecraft.core.BlockPos(
                                player.getBlockX() + dx, eye + dy, wz),
                                DevCompat.blackConcrete());
                    }
                }
            });
        }
        // A view per detail; caustics turns aside before going under water.
        mc.player.setYRot("water".equals(DETAILS) ? 90
            : "caustics".equals(DETAILS) && t > 85 && t <= 100 ? 50 : 0);
        // Clouds takes its pitch from -Dlivinghorizons.devPitch, 89 by default, which is almost
        // straight down.
        mc.player.setXRot("caustics".equals(DETAILS) ? (t > 100 && t <= 125 ? 25
            : Boolean.getBoolean("livinghorizons.devWet") ? 65 : 40)
            : "clouds".equals(DETAILS) ? Float.parseFloat(System.getProperty("livinghorizons.devPitch", "89"))
            : "swamp".equals(DETAILS) ? 35
            : "water".equals(DETAILS) ? 12 : 2);
        // Caustics dives 5.6 blocks down and 3 blocks along each axis at t = 101, is shot
        // underwater at 120, and returns by the same offsets at 126. Its off toggle waits until
        // 130 so that it comes after the return.
        if ("caustics".equals(DETAILS) && t == 101)
            server.execute(() -> player.teleportTo(player.getX() + 3, player.getY() - 5.6, player.getZ() + 3));
        else if ("caustics".equals(DETAILS) && t == 120)
            DevCompat.shot(mc, "lh_d_caustics_under.png");
        else if ("caustics".equals(DETAILS) && t == 126)
            server.execute(() -> player.teleportTo(player.getX() - 3, player.getY() + 5.6, player.getZ() - 3));
        // The "on" frames are shot at 80 and 100. Details other than caustics switch off at 105
        // and are shot off at 140.
        if (t == 80 || t == 100) {
            LivingHorizons.LOGGER.info("Living Horizons dev details: {} {} | {}", DETAILS, t, AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_" + DETAILS + "_on_" + t + ".png");
        }
        // Then the same view with the detail off.
        if (t == ("caustics".equals(DETAILS) ? 130 : 105)) setDetail(c, false);
        else if (t == 140) DevCompat.shot(mc, "lh_d_" + DETAILS + "_off.png");
        else if (t == 145) {
            // Back on before exiting.
            setDetail(c, true);
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** The toggle (or its group) behind the current {@link #DETAILS} scene. */
    private static void setDetail(LivingHorizonsConfig c, boolean on) {
        // Any DETAILS value not listed here toggles wind streaks and falling leaves together,
        // which matches the default view.
        switch (DETAILS) {
            case "water" -> c.sunGlitter = on;
            case "caustics" -> c.waterCaustics = on;
            case "clouds" -> c.cloudShadows = on;
            case "desert" -> c.heatShimmer = on;
            case "swamp" -> c.swampBubbles = on;
            default -> {
                c.windStreaks = on;
                c.fallingLeaves = on;
            }
        }
    }

    /**
     * Night, day, rain and elytra shots of a platform built above the spawn: campfires, a lit
     * furnace, lava and water, ore blocks, a torch and a small oak.
     */
    private static void detailScene(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        DevCompat.hideGui(mc, true);
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        if (t == 0) {
            server.execute(() -> {
                DevCompat.time(level, 18000);
                DevCompat.weather(level, 12000, 0, false, false);
                net.minecraft.world.level.block.state.BlockState stone =
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                net.minecraft.world.level.block.state.BlockState air =
                    net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
                net.minecraft.core.BlockPos home = player.blockPosition().above(40);
                sceneFeet = home;
                for (int dx = -10; dx <= 10; dx++) for (int dz = 4; dz >= -14; dz--) {
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), stone);
                    for (int dy = 0; dy < 10; dy++) level.setBlockAndUpdate(home.offset(dx, dy, dz), air);
                }
                // A campfire, a soul campfire, and a furnace loaded to smelt.
                level.setBlockAndUpdate(home.offset(-4, 0, -5), net.minecraft.world.level.block.Blocks.CAMPFIRE.defaultBlockState());
                level.setBlockAndUpdate(home.offset(-2, 0, -5), net.minecraft.world.level.block.Blocks.SOUL_CAMPFIRE.defaultBlockState());
                net.minecraft.core.BlockPos furnace = home.offset(0, 0, -6);
                level.setBlockAndUpdate(furnace,
                    net.minecraft.world.level.block.Blocks.FURNACE.defaultBlockState());
                // Vanilla furnace slot 0 is the input and slot 1 is the fuel. Sixty-four of each
                // keeps it burning for the whole sequence.
                if (level.getBlockEntity(furnace) instanceof net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity oven) {
                    oven.setItem(0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RAW_IRON, 64));
                    oven.setItem(1, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COAL, 64));
                }
                // Two lava sources and a water source set into the floor.
                level.setBlockAndUpdate(home.offset(3, -1, -5),
                    net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState());
                level.setBlockAndUpdate(home.offset(4, -1, -5),
                    net.minecraft.world.level.block.Blocks.LAVA.defaultBlockState());
                level.setBlockAndUpdate(home.offset(6, -1, -5),
                    net.minecraft.world.level.block.Blocks.WATER.defaultBlockState());
                // A low wall of amethyst and ore blocks, with an amethyst cluster and a torch.
                net.minecraft.world.level.block.Block[] tiles = {
                    net.minecraft.world.level.block.Blocks.AMETHYST_BLOCK,
                    net.minecraft.world.level.block.Blocks.DIAMOND_ORE,
                    net.minecraft.world.level.block.Blocks.GOLD_ORE,
                    net.minecraft.world.level.block.Blocks.EMERALD_ORE,
                    net.minecraft.world.level.block.Blocks.LAPIS_ORE};
                for (int i = 0; i < tiles.length; i++) {
                    level.setBlockAndUpdate(home.offset(-6 + i, 0, -9), tiles[i].defaultBlockState());
                    level.setBlockAndUpdate(home.offset(-6 + i, 1, -9), tiles[i].defaultBlockState());
                }
                level.setBlockAndUpdate(home.offset(-7, 0, -8), net.minecraft.world.level.block.Blocks.AMETHYST_CLUSTER.defaultBlockState());
                level.setBlockAndUpdate(home.offset(-4, 0, -7), net.minecraft.world.level.block.Blocks.TORCH.defaultBlockState());
                // A small oak off to the right.
                net.minecraft.core.BlockPos trunk = home.offset(5, 0, -10);
                net.minecraft.world.level.block.state.BlockState leaves =
                    net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState().setValue(
                        net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
                for (int dy = 0; dy < 5; dy++)
                    level.setBlockAndUpdate(trunk.above(dy), net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState());
                // Its canopy.
                for (int dy = 4; dy <= 6; dy++) {
                    for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                        // The canopy is layers 4 to 6 within Manhattan distance 3 of the trunk,
                        // which drops the far corners. The trunk's own column is skipped at layer
                        // 4, where the log is.
                        if ((dx != 0 || dz != 0 || dy > 4) && Math.abs(dx) + Math.abs(dz) < 4)
                            level.setBlockAndUpdate(trunk.offset(dx, dy, dz), leaves);
                    }
                }
                player.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 3.5);
            });
        }
        if (t == 181) {
            // Near the tree, looking up into it.
            server.execute(() -> player.teleportTo(sceneFeet.getX() + 3.5, sceneFeet.getY(), sceneFeet.getZ() - 5.5));
        } else if (t == 188) server.execute(() -> player.teleportTo(sceneFeet.getX() + 0.5, sceneFeet.getY(), sceneFeet.getZ() + 3.5));
        // From t = 182 to 187 the camera looks up into the tree after the teleport at 181. The
        // leaves shot is at 186, and the player goes back at 188.
        if (t > 181 && t < 188) { mc.player.setYRot(195); mc.player.setXRot(-12); }
        else if (t < 270) {
            mc.player.setYRot(180);
            // The pitch looks down at night, nearly level by day, then down again through the
            // rain, until t = 270. After that the camera is left alone until the glide.
            mc.player.setXRot(t < 110 ? 22 : t < 190 ? -5 : 20);
        }
        if (t == 186) {
            // A close-up of the canopy.
            LivingHorizons.LOGGER.info("Living Horizons dev details: leaves | {}", AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_leaves.png");
        }
        if (t == 80 || t == 100) {
            LivingHorizons.LOGGER.info("Living Horizons dev details: night {} | {}", t, AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_night_" + t + ".png");
        } else if (t == 105) {
            // Skip to noon.
            server.execute(() -> DevCompat.time(level, 6000));
        } else if (t == 160 || t == 180) {
            // Day shots.
            LivingHorizons.LOGGER.info("Living Horizons dev details: day {} | {}", t, AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_day_" + t + ".png");
        } else if (t == 185) {
            server.execute(() -> {
                Mob cow = DevCompat.cow(level);
                if (cow != null) {
                    DevCompat.place(cow, sceneFeet.getX() + 0.5, sceneFeet.getY(), sceneFeet.getZ() - 1.5, 90, 0);
                    cow.setNoAi(true);   // stands still
                    level.addFreshEntity(cow);
                }
                // Then rain.
                DevCompat.weather(level, 0, 12000, true, false);
            });
        } else if (t == 260) {
            // The rain shot.
            LivingHorizons.LOGGER.info("Living Horizons dev details: rain | {}", AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_rain.png");
        } else if (t == 265) {
            // Clear the weather, put on an elytra and drop in from twenty blocks above the
            // platform.
            server.execute(() -> {
                DevCompat.weather(level, 12000, 0, false, false);
                player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ELYTRA));
                // Survival mode with flying turned off is what lets the elytra glide start at 272,
                // from 20 blocks above the platform.
                player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.teleportTo(sceneFeet.getX() + 0.5, sceneFeet.getY() + 20, sceneFeet.getZ() + 0.5);
            });
            // Third person, from the front.
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT);
        } else if (t == 272) {
            // Open the elytra.
            server.execute(player::startFallFlying);
        }
        // Glide in a circle: four degrees of turn a tick, with the velocity rebuilt along the
        // current yaw.
        if (t > 272 && t < 360) {
            // Yaw grows by 4 degrees a tick, so a full circle takes 90 ticks. The window from t =
            // 273 to 359 is 87 ticks, just short of one lap.
            float yaw = 180 + (t - 272) * 4;
            // Both the client and the server start the glide, at tick 272. This line re-enters it
            // on any tick where the client has dropped out of it.
            if (!mc.player.isFallFlying()) mc.player.startFallFlying();
            mc.player.setYRot(yaw);
            mc.player.setXRot(5);
            double rad = yaw * Math.PI / 180.0;
            // This is Minecraft's facing vector for the yaw, (-sin, 0, cos), at 1.6 blocks a tick.
            // Vertical speed is forced to zero, so the glide neither climbs nor sinks. One lap
            // covers 90 * 1.6 = 144 blocks, a radius of about 23 blocks.
            mc.player.setDeltaMovement(-Math.sin(rad) * 1.6, 0, Math.cos(rad) * 1.6);
        }
        if (t == 320 || t == 350) {
            LivingHorizons.LOGGER.info("Living Horizons dev details: fly {} flying={} | {}", t, mc.player.isFallFlying(), AmbientLife.debugCounts());
            DevCompat.shot(mc, "lh_d_fly_" + t + ".png");
        } else if (t == 365) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    /** Set for {@code -Dlivinghorizons.devEdge=true}: the fog-edge comparison. */
    private static final boolean EDGE = Boolean.getBoolean("livinghorizons.devEdge");

    private static void edge(Minecraft mc, int t) {
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        if (t == 0) {
            ServerLevel level = mc.getSingleplayerServer().overworld();
            mc.getSingleplayerServer().execute(() -> DevCompat.time(level, 6000));
            // A short render distance brings the fog edge close.
            mc.options.renderDistance().set(6);
            mc.player.setXRot(10);
            DevCompat.hideGui(mc, true);
            c.softFogEdge = true;
        } else if (t == 100) {
            DevCompat.shot(mc, "lh_edge_soft.png");
            c.softFogEdge = false;
        } else if (t == 130) {
            DevCompat.shot(mc, "lh_edge_off.png");
            c.softFogEdge = true;
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
        }
    }

    private static final String MENU = System.getProperty("livinghorizons.devMenu", "");

    /** Set for {@code -Dlivinghorizons.devScreen=true} to shoot the settings screen pages. */
    private static final boolean SCREEN = Boolean.getBoolean("livinghorizons.devScreen");

    /**
     * Opens the settings screen showing the entries from {@code -Dlivinghorizons.devMenu} and
     * shoots it, then reopens it on another page showing {@code fire_embers} and shoots again.
     */
    private static void menu(Minecraft mc, int t) {
        try {
            String time = System.getProperty("livinghorizons.devTime");
            if (t == 0 && time != null) {
                ServerLevel level = mc.getSingleplayerServer().overworld();
                mc.getSingleplayerServer().execute(() -> DevCompat.time(level, Long.parseLong(time)));
            }
            // The screen is opened at 0 and again at 60. It is shot at 20, 46 and 80, and the game
            // stops at 85. Any reflection failure is logged, and later ticks still run.
            if (t == 0 || t == 60) {
                var screen = new dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen(null);
                mc.gui.setScreen(screen);
                // The fourth category on the second opening.
                if (t == 60) {
                    var category = Class.forName("dev.norvatec.livinghorizons.client.gui"
                        + ".LivingHorizonsConfigScreen$Category");
                    var method = screen.getClass().getDeclaredMethod("switchTo", category);
                    method.setAccessible(true);
                    // The second opening switches to the fourth Category constant through the
                    // private switchTo method, before the shown entries are set.
                    method.invoke(screen, category.getEnumConstants()[3]);
                }
                // Which entries the screen shows.
                var shown = screen.getClass().getDeclaredField("shown");
                shown.setAccessible(true);
                // The first opening shows the -Dlivinghorizons.devMenu entries, and the second
                // shows only fire_embers.
                shown.set(screen, t == 0 ? MENU : "fire_embers");
            } else if (t == 20 || t == 46 || t == 80) {
                DevCompat.shot(mc, "lh_menu_" + t + ".png");
            } else if (t == 85) {
                LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
                mc.stop();
            }
        } catch (ReflectiveOperationException e) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: could not open the settings screen", e);
        }
    }

    /** Opens the settings screen on the given page and shoots it. */
    private static void settingsPage(Minecraft mc, int page, int t) {
        if (t == 0) {
            try {
                var screen = new dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen(null);
                mc.gui.setScreen(screen);
                var category = Class.forName("dev.norvatec.livinghorizons.client.gui"
                    + ".LivingHorizonsConfigScreen$Category");
                var method = screen.getClass().getDeclaredMethod("switchTo", category);
                method.setAccessible(true);
                // The page index picks the Category constant directly. Any value from the number
                // of constants upward throws, and that exception is not caught here.
                method.invoke(screen, category.getEnumConstants()[page]);
            } catch (ReflectiveOperationException e) {
                LivingHorizons.LOGGER.info("Living Horizons dev shots: could not open settings page {}", page, e);
            }
        } else if (t == 20) {
            DevCompat.shot(mc, "lh_settings_" + page + ".png");
        }
    }

    /** Set for {@code -Dlivinghorizons.devBiomeFog=true} to shoot each biome's fog treatment. */
    private static final boolean BIOME_FOG = Boolean.getBoolean("livinghorizons.devBiomeFog");
    private static final String[] FOG_BIOMES = System.getProperty("livinghorizons.devBiomeFogList",
        "swamp,desert,badlands,jungle,cherry_grove,dark_forest,taiga").split(",");
    /** Ticks spent on each biome. */
    private static final int FOG_STEP = 760;

    /**
     * For each biome in {@link #FOG_BIOMES}: finds a spot well inside it, on dry ground unless
     * it is a swamp, flies just above it at noon, and shoots with biome fog on, off, and at
     * dusk.
     */
    private static void biomeFog(Minecraft mc, int t) {
        // Each biome gets 760 ticks: it is placed at 0, shot with fog on at 360 and off at 560,
        // then shot at dusk at 740. The seven default biomes take 5320 ticks in all.
        int which = t / FOG_STEP, shot = t % FOG_STEP;
        if (which >= FOG_BIOMES.length) {
            mc.stop();
            return;
        }
        String biome = FOG_BIOMES[which];
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        DevCompat.hideGui(mc, true);
        if (shot == 0) {
            c.biomeFog = true;
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> {
                DevCompat.time(level, 6000);
                // The clear spell of 100000 ticks outlasts the whole run, so no biome is shot in
                // rain.
                DevCompat.weather(level, 100000, 0, false, false);
                // ResourceKey prints as "ResourceKey[<registry> / <namespace>:<path>]", so
                // ":swamp]" matches only a path of exactly "swamp". "mangrove_swamp" prints
                // ":mangrove_swamp]" and does not match. Badlands and jungle also accept every
                // biome in their tag.
                java.util.function.Predicate<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> of =
                    b -> b.unwrapKey().map(k -> k.toString().contains(":" + biome + "]")).orElse(false)
                        || (biome.equals("badlands") && b.is(BiomeTags.IS_BADLANDS))
                        || (biome.equals("jungle") && b.is(BiomeTags.IS_JUNGLE));
                var spot = level.findClosestBiome3d(of, player.blockPosition(), 12800, 32, 64);
                if (spot == null) {
                    LivingHorizons.LOGGER.info("Living Horizons dev shots: no {} nearby", biome);
                    return;
                }
                // Search widening rings around the found spot for a surface column whose
                // neighbours 24 blocks away are in the same biome, on dry ground unless it is a
                // swamp. Without one, the found spot itself is used.
                net.minecraft.core.BlockPos at = spot.getFirst();
                search:
                for (int r = 0; r <= 192; r += 16)
                    for (int dx = -r; dx <= r; dx += 16)
                        for (int dz = -r; dz <= r; dz += 16) {
                            // Only the ring at Chebyshev distance r is tested, so nearer rings are
                            // tried first. Thirteen rings, r = 0, 16, …, 192, are checked in
                            // 16-block steps.
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                            net.minecraft.core.BlockPos col = spot.getFirst().offset(dx, 0, dz);
                            int colY = level.getHeight(
                                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                col.getX(), col.getZ());
                            col = new net.minecraft.core.BlockPos(col.getX(), colY, col.getZ());
                            // The column counts as inside only if it and its four neighbours 24
                            // blocks away on each axis all match. This keeps the camera away from
                            // biome borders.
                            boolean inside = of.test(level.getBiome(col))
                                && of.test(level.getBiome(col.offset(24, 0, 0)))
                                && of.test(level.getBiome(col.offset(-24, 0, 0)))
                                && of.test(level.getBiome(col.offset(0, 0, 24)))
                                && of.test(level.getBiome(col.offset(0, 0, -24)));
                            // The block below the heightmap top must hold no fluid. Swamps are
                            // exempt because their surface is often water.
                            boolean dry = biome.equals("swamp") || level.getFluidState(col.below()).isEmpty();
                            if (inside && dry) {
                                at = col;
                                break search;
                            }
                        }
                // The chunk is loaded first so that the height read next comes from a generated
                // chunk.
                level.getChunk(at);
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    at.getX(), at.getZ());
                // Flying, just above the ground.
                player.getAbilities().flying = true;
                player.onUpdateAbilities();
                DevCompat.teleport(player, level, at.getX() + 0.5, top + 2.5, at.getZ() + 0.5, 30f, 2f);
                LivingHorizons.LOGGER.info("Living Horizons dev shots: biome fog in {} at {}", biome, at);
            });
        } else if (shot == 360) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: {}", BiomeFog.debug());
            DevCompat.shot(mc, "lh_bf_" + biome + "_on.png");
            c.biomeFog = false;
        } else if (shot == 560) {
            DevCompat.shot(mc, "lh_bf_" + biome + "_off.png");
            c.biomeFog = true;
            // Then a dusk frame.
            server.execute(() -> DevCompat.time(level, 12300));
        } else if (shot == 740) {
            DevCompat.shot(mc, "lh_bf_" + biome + "_dusk.png");
        }
    }

    public static void tick(Minecraft mc) {
        // Every flag in this class is read once when the class loads, except devSurvey and a few
        // per-sequence properties. Changing a system property after that has no effect. The world
        // is opened only from the title screen, with no loading overlay and no level, and only
        // once per run.
        if (!ENABLED) return;
        // Skip the title screen: open the quick-create world as soon as it is reachable.
        if (!NEW_WORLD.isEmpty() && !worldOpened && mc.level == null && mc.gui.overlay() == null
                && mc.gui.screen() instanceof net.minecraft.client.gui.screens.TitleScreen)
            openWorld(mc);
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        if (!COMMAND.isEmpty()) {
            command(mc);
            return;
        }
        // Keep running when unfocused, and close any screen but the settings screen being shot.
        mc.options.pauseOnLostFocus = false;
        // Every other screen, the pause menu included, is closed on each tick so the world keeps
        // rendering. The settings screen is left open only when the menu or screen shots need it.
        if (mc.gui.screen() != null && !((SCREEN || !MENU.isEmpty()) && mc.gui.screen()
                instanceof dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen))
            mc.gui.setScreen(null);
        // The shot clock runs 200 ticks, ten seconds at twenty ticks a second, behind the world
        // tick count, so every sequence sees t == 0 only after the world has loaded. Negative t is
        // the wait. At t == -170 the player is moved to the requested biome, giving that area 170
        // ticks to load. At t == -1 the selected packs are logged.
        int t = ++ticks - 200; // let the world load and particles settle first
        // Move to the requested biome early, so it has loaded by the first shot.
        if (t == -170 && !BIOME.isEmpty()) moveToBiome(mc);
        if (t < 0) {
            // Log the selected resource packs once, just before the first shot.
            if (t == -1)
                LivingHorizons.LOGGER.info("Living Horizons dev shots: packs {}", mc.getResourcePackRepository().getSelectedIds());
            return;
        }
        // The diagnostic line and the total particle count are logged every 40 ticks, two seconds,
        // in every mode.
        if (t % 40 == 0) LivingHorizons.LOGGER.info("LHDIAG {} | {}", diag(), mc.particleEngine.countParticles());
        // The first active mode wins and the rest are never reached, so turning on two modes runs
        // only the one that comes earlier here. DevPreviews comes before all of them.
        if (DevPreviews.active()) {
            DevPreviews.tick(mc, t);
            return;
        }
        if (BOAT) {
            boat(mc, t);
            return;
        }
        if (WEATHER) {
            weather(mc, t);
            return;
        }
        if (NIGHT) {
            night(mc, t);
            return;
        }
        if (PRINTS) {
            prints(mc, t);
            return;
        }
        if (PRESETS) {
            presets(mc, t);
            return;
        }
        if (STALL) {
            stall(mc, t);
            return;
        }
        if (!MENU.isEmpty()) {
            menu(mc, t);
            return;
        }
        if (FALLS) {
            falls(mc, t);
            return;
        }
        if (LEAF_SNOW) {
            leafSnow(mc, t);
            return;
        }
        if (RAIN) {
            rain(mc, t);
            return;
        }
        if (FOG) {
            fog(mc, t);
            return;
        }
        if (EDGE) {
            edge(mc, t);
            return;
        }
        if (BIOME_FOG) {
            biomeFog(mc, t);
            return;
        }
        if (!DETAILS.isEmpty()) {
            details(mc, t);
            return;
        }
        if (Boolean.getBoolean("livinghorizons.devSurvey")) {
            survey(mc, t);
            return;
        }
        // A shot every three seconds.
        int shot = t / 60;
        // Each entry in SHOTS gets 60 ticks. At sub 0 the time and camera are set, and at sub 50
        // the shot is taken, which leaves 2.5 seconds for the view to settle. With seven entries
        // the regular run covers t = 0 to 419.
        int sub = t % 60;
        // After the normal shots, walk the nearest ground patch of each effect when opted in.
        int closeShot = (t - SHOTS.length * 60) / 40;
        // Close-ups begin once the regular shots are done, at t = SHOTS.length * 60 = 420, and
        // each kind gets 40 ticks. For example t = 450 is kind 0 ("leaf") at step 30, which is its
        // shot, and t = 460 is kind 1 at step 0.
        if (CLOSE_UPS && shot >= SHOTS.length && closeShot < CLOSE_UP_KINDS.length) {
            closeUp(mc, CLOSE_UP_KINDS[closeShot], (t - SHOTS.length * 60) % 40);
            return;
        }
        // This shifts t back by the 4 * 40 = 160 close-up ticks, so the settings pages below start
        // where the close-ups stop. With close-ups on, t = 580 becomes 420, which is page 0. shot
        // and sub were computed from the unshifted t, so the regular shots are not affected.
        if (CLOSE_UPS) t -= CLOSE_UP_KINDS.length * 40;
        // Then each settings page for a second and a half.
        int page = (t - SHOTS.length * 60) / 30;
        // Four pages of 30 ticks each. Each page opens at step 0 and is shot at step 20. The page
        // index goes straight into the Category constants, so that enum must have at least four.
        if (SCREEN && shot >= SHOTS.length && page < 4) {
            settingsPage(mc, page, (t - SHOTS.length * 60) % 30);
            return;
        }
        // Without close-ups or settings pages, the run ends at t = 420.
        if (shot >= SHOTS.length) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
            return;
        }
        float[] spec = SHOTS[shot];
        if (sub == 0) {
            ServerLevel level = mc.getSingleplayerServer().overworld();
            // -Dlivinghorizons.devShotTime replaces the time of every shot. Yaw and pitch still
            // come from SHOTS.
            long time = Long.getLong("livinghorizons.devShotTime", (long) spec[0]);
            mc.getSingleplayerServer().execute(() -> DevCompat.time(level, time));
            mc.player.setYRot(spec[1]);
            mc.player.setXRot(spec[2]);
            DevCompat.hideGui(mc, true);
            // With -Dlivinghorizons.devAimTwig the last shot is taken next to the nearest twig.
            if (shot == SHOTS.length - 1 && Boolean.getBoolean("livinghorizons.devAimTwig"))
                aimAtTwig(mc);
        } else if (sub == 38 && shot == SHOTS.length - 1) {
            // An extra, earlier frame of the last shot.
            DevCompat.shot(mc, "lh_" + shot + "a.png");
        } else if (sub == 50) {
            // The last regular shot also gets an earlier frame at sub 38, saved as lh_<n>a.png.
            // Every shot logs the frame rate.
            DevCompat.shot(mc, "lh_" + shot + ".png");
            LivingHorizons.LOGGER.info("Living Horizons dev shot {} at {} fps", shot, mc.getFps());
        }
    }
}
