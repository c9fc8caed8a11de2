/*
 * Runs an automated screenshot session on the client tick when a preview group is named. On tick 0
 * it takes the local player's position as the group origin and registers that group's clips. It
 * also queues a server task that switches to spectator, clears the weather, and either relocates
 * the origin or builds a scene there. From tick START on, tick plays the clips one after another:
 * begin places the camera on the server thread, then the clip either grabs a numbered frame series
 * or shoots once with its setting on and once with it off. The origin, the clip index and the
 * spawned-entity list are static state shared by client-side tick code and the server tasks it
 * queues. When the last clip ends, the client is stopped.
 */
package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.ground.GroundBits;
import dev.norvatec.livinghorizons.client.life.AmbientLife;
import dev.norvatec.livinghorizons.client.tree.TreeTwigs;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Auto-captures before/after screenshots of each polish, teleporting the
 * integrated-server player to a suitable spot. Enabled only when the system
 * property -Dlivinghorizons.devPreview names a group; normal play is untouched.
 */
public final class DevPreviews {
    /**
     * Empty by default, which keeps active() false; the group names matched in tick and clips pick
     * both the spot-finding strategy and the clip list.
     */
    public static final String GROUP = System.getProperty("livinghorizons.devPreview", "");
    // -Dlivinghorizons.devPreviewOnly=clip,clip runs only the listed clips (group
    // setup still runs), to re-shoot one feature without redoing the whole group.
    private static final List<String> ONLY = List.of(
            System.getProperty("livinghorizons.devPreviewOnly", "").split(","));
    /**
     * Ticks below START only hide the GUI and return, so the setup queued at tick 0 has time to
     * run before the first clip's placement on tick 40.
     */
    private static final int START = 40;
    /**
     * Filled once by clips() at tick 0, in registration order, which is also shooting order; it
     * may then be cut down by the devPreviewOnly list.
     */
    private static final List<Clip> CLIPS = new ArrayList<>();
    // Entities the clips spawn (cows for water ripples, boats for wakes), removed
    // between clips so each setup builds on a clean scene.
    private static final List<Entity> SPAWNED = new ArrayList<>();
    /**
     * One shared config object: the cmp and solo lambdas and life() write its fields directly, and
     * the effects are switched through it.
     */
    private static final LivingHorizonsConfig C = LivingHorizonsConfig.get();
    /**
     * index is the clip being played; clipStart is the tick on which that clip's clipTick is 0, so
     * the first clip begins at t = 40.
     */
    private static int index, clipStart = START;
    /**
     * Group origin: x and z at the centre of the player's block, y at the surface height there. It
     * may be moved by shoreSpot or flatSpot in the tick-0 server task, and every clip offset is
     * relative to it.
     */
    private static double ox, oy, oz;

    /**
     * Static helpers only; never instantiated.
     */
    private DevPreviews() {}

    /**
     * True as soon as the system property names any group, whether or not clips() knows that
     * group.
     */
    public static boolean active() {
        return !GROUP.isEmpty();
    }

    /** One capture; every setting is optional. */
    private static final class Clip {
        /**
         * Names the output files as pv_key_NN.png and is matched against the devPreviewOnly list;
         * the key "enabled" also gets its own refresh path.
         */
        final String key;
        /**
         * abs measures height from oy instead of the local ground; faceWater and faceSand replace
         * the yaw in begin; free stops tick from pinning the look; noClouds turns the cloud option
         * off.
         */
        boolean animate, abs, faceWater, faceSand, free, noClouds;
        /**
         * Default animated timeline: 16 frames, one every 2 ticks, after 100 ticks of warm-up. A
         * toggle clip uses warm and offWait instead. weather is 0 for clear, 1 for rain and 2 for
         * thunder; refresh 1 requests a world refresh after each toggle.
         */
        int frames = 16, step = 2, warm = 100, offWait = 40, weather, refresh;
        /**
         * Day time handed to DevCompat.time when the clip begins.
         */
        long time = 6000;
        /**
         * dx and dz offset the camera from the origin; dy is the height above the ground at that
         * spot, or above oy when abs is set; back is the distance stepped away from the water in
         * faceWater placement.
         */
        double dx, dy = 1, dz, back;
        // Aim target relative to the origin: when set, yaw and pitch are derived from it.
        double[] aim;
        // Volatile: yaw/pitch are computed at runtime on the server thread but read
        // by tick() on the render thread.
        volatile float yaw, pitch = 5;
        /**
         * Toggle used only on the non-animated path: tick calls it with false after the first shot
         * and with true when the clip ends. Every clip that is not animated must set it.
         */
        Consumer<Boolean> set;
        /**
         * Switch for the one life effect a solo clip shows: begin calls life(false) and then this
         * with true, and tick calls life(true) at the end.
         */
        Consumer<Boolean> solo;
        /**
         * Runs on the server thread right after the teleport, so the player's position is already
         * the clip's spot.
         */
        Consumer<ServerPlayer> build;
        /**
         * Called on every client tick of the clip with clipTick, before pinning is checked against
         * shots, so per-frame steering and camera moves apply to that tick's frame.
         */
        IntConsumer each;
        /**
         * Runs once at the clip's end, before the spawned entities are discarded.
         */
        Runnable done;

        Clip(String key) {
            this.key = key;
        }

        /**
         * Marks a two-shot on/off comparison; if anim() is also set, the animated path runs and
         * this toggle is never called by tick.
         */
        Clip cmp(Consumer<Boolean> s) {
            set = s;
            return this;
        }

        /**
         * Frame series with the setting left as it is, no on/off comparison.
         */
        Clip anim() {
            animate = true;
            return this;
        }

        /** Animated, with every other life effect switched off. */
        Clip solo(Consumer<Boolean> s) {
            animate = true;
            solo = s;
            return this;
        }

        /**
         * Height dy is measured from the ground at the offset spot, not from the origin.
         */
        Clip at(double x, double y, double z) {
            dx = x;
            dy = y;
            dz = z;
            return this;
        }

        /** Offset from the origin, with height taken from the origin rather than the local ground. */
        Clip abs(double x, double y, double z) {
            abs = true;
            return at(x, y, z);
        }

        /**
         * Fixed view; aim, faceSand, faceWater and each callbacks may overwrite yaw and pitch
         * later.
         */
        Clip look(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
            return this;
        }

        /** Aim at a point relative to the origin; yaw and pitch are derived after placement. */
        Clip aim(double tx, double ty, double tz) {
            aim = new double[]{tx, ty, tz};
            return this;
        }

        /**
         * In ticks of the day cycle, applied on the server when the clip begins.
         */
        Clip time(long t) {
            time = t;
            return this;
        }

        /**
         * Only changes the client cloud option in begin; no sky setting is touched.
         */
        Clip sky() {
            noClouds = true;
            return this;
        }

        /**
         * weather 1 means rain without thunder in begin.
         */
        Clip rain() {
            weather = 1;
            return this;
        }

        /**
         * weather 2 means rain with thunder.
         */
        Clip storm() {
            weather = 2;
            return this;
        }

        /**
         * Ticks between placement and the first shot.
         */
        Clip warm(int t) {
            warm = t;
            return this;
        }

        /**
         * An animated clip lasts warm + count * every ticks; for example warm 100 with frames(16,
         * 3) ends at clipTick 148.
         */
        Clip frames(int count, int every) {
            frames = count;
            step = every;
            return this;
        }

        /**
         * Ticks between switching the setting off and the second shot.
         */
        Clip offWait(int t) {
            offWait = t;
            return this;
        }

        /**
         * Makes refresh() call allChanged after each toggle, for settings that need the world
         * redrawn.
         */
        Clip rebuild() {
            refresh = 1;
            return this;
        }

        /**
         * The callback is later invoked by begin on the server thread.
         */
        Clip build(Consumer<ServerPlayer> b) {
            build = b;
            return this;
        }

        Clip each(IntConsumer e) {
            each = e;
            return this;
        }

        Clip done(Runnable r) {
            done = r;
            return this;
        }
    }

    /**
     * Creates the clip and appends it to CLIPS at once, so the order of clip() calls is the order
     * clips play in.
     */
    private static Clip clip(String key) {
        Clip c = new Clip(key);
        CLIPS.add(c);
        return c;
    }

    /**
     * Called each client tick with t counting from the session start. Before START it only does
     * setup; after that it advances one clip at a time, using clipTick to schedule placement,
     * shots, toggles and cleanup.
     */
    public static void tick(Minecraft mc, int t) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerLevel level = server.overworld();
        // Assumes an integrated server with at least one player; entry 0 is the player that every
        // clip moves.
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        // Re-applied on every tick so the HUD never reaches a frame.
        DevCompat.hideGui(mc, true);

        // One-time setup; nothing else happens on tick 0 apart from the GUI hide.
        if (t == 0) {
            BlockPos at = player.blockPosition();
            ox = at.getX() + 0.5;
            oz = at.getZ() + 0.5;
            // Surface height ignoring leaves, so in a forest the origin sits on the ground under
            // the canopy.
            oy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
            if ("built".equals(GROUP)) oy += 40; // the built scene stands well above the terrain
            // Registered after oy is known, because the cave_fog clip computes its height offset
            // from oy while being registered.
            clips(mc, level);
            // With no devPreviewOnly property, "".split(",") yields one empty string, so nothing
            // is removed. With "milky_way,aurora", only those two keys stay, in registration
            // order.
            if (!ONLY.get(0).isEmpty()) CLIPS.removeIf(c -> !ONLY.contains(c.key));
            // World changes run on the server thread; they land before tick 40, when the first
            // clip reads ox, oy and oz in begin.
            server.execute(() -> {
                player.setGameMode(GameType.SPECTATOR);
                // Clear weather as the baseline; begin sets each clip's own weather later.
                DevCompat.weather(level, 12000, 0, false, false);
                switch (GROUP) {
                    // The floor is built 40 blocks above the surface because oy was raised just
                    // before.
                    case "built" -> buildScene(level, BlockPos.containing(ox, oy, oz));
                    case "beach" -> shoreSpot(level);
                    // Ocean clips are shot from wherever the player already stands.
                    case "ocean" -> {}
                    // Every other group, unknown names included, searches for flat ground; only
                    // forest asks for shaded ground, and the rest want open ground.
                    default -> flatSpot(level, !"forest".equals(GROUP));
                }
            });
            LivingHorizons.LOGGER.info("Living Horizons dev previews: {} with {} clips from {} {} {}",
                    GROUP, CLIPS.size(), ox, oy, oz);
        }
        // Warm-up period before the first clip.
        if (t < START) return;
        // All clips played; stopping the client ends the session.
        if (index >= CLIPS.size()) {
            LivingHorizons.LOGGER.info("Living Horizons dev shots: done, exiting");
            mc.stop();
            return;
        }
        Clip c = CLIPS.get(index);
        // Ticks since this clip began. Its placement runs once, at clipTick == 0.
        int clipTick = t - clipStart;
        // Placement is queued to the server, so the camera lands on a later tick; warm absorbs
        // that delay.
        if (clipTick == 0) begin(mc, level, player, c);
        // Pin the look every tick, unless the clip steers the camera itself.
        if (!c.free) {
            mc.player.setYRot(c.yaw);
            mc.player.setXRot(c.pitch);
            mc.player.yRotO = c.yaw;
            mc.player.xRotO = c.pitch;
        }
        // each runs before the shot checks, so a camera move it makes is already in effect for
        // this tick's frame.
        if (c.each != null) c.each.accept(clipTick);
        int end;
        if (c.animate) {
            // k counts ticks since warm-up ended; negative until the first frame.
            int k = clipTick - c.warm;
            // Animated timeline: one frame every step ticks after warm, frames in all. With warm
            // 100, step 2 and frames 16, the shots fall at clipTick = 100, 102 … 130, and the clip ends
            // at 132.
            if (k >= 0 && k % c.step == 0 && k / c.step < c.frames) grab(mc, c.key, k / c.step);
            // With frames(24, 2) and the default warm 100, the clip ends at clipTick 148.
            end = c.warm + c.frames * c.step;
        } else {
            // Toggle timeline with the default warm 100 and offWait 40: shot 00 at 100, setting
            // off at 101, shot 01 at 141, setting back on at 142, which is also end.
            end = c.warm + 2 + c.offWait;
            if (clipTick == c.warm) grab(mc, c.key, 0);
            else if (clipTick == c.warm + 1) {
                // Switched off one tick after the "on" shot so that shot is already taken; refresh
                // applies the change.
                c.set.accept(false);
                refresh(mc, c);
            } else if (clipTick == c.warm + 1 + c.offWait) grab(mc, c.key, 1);
            else if (clipTick == end) {
                // Restores the setting before moving on, so later clips see it on.
                c.set.accept(true);
                refresh(mc, c);
            }
        }
        // Cleanup runs on the clip's last tick, after the final shot or restore.
        if (clipTick >= end) {
            // Turns every life effect on, not back to the values held before the clip.
            if (c.solo != null) life(true);
            if (c.done != null) c.done.run();
            // Entities are discarded on the server thread, and the list is cleared there too, so
            // it is never cleared while a queued build is still adding to it.
            server.execute(() -> {
                for (Entity spawned : SPAWNED) spawned.discard();
                SPAWNED.clear();
            });
            LivingHorizons.LOGGER.info("Living Horizons dev previews: {} done | {}", c.key,
                    AmbientLife.debugCounts());
            index++;
            // The next clip's clipTick == 0 falls on the following tick.
            clipStart = t + 1;
        }
    }

    /**
     * Client options and solo switches change at once; time, weather, placement and build run
     * together in one server task.
     */
    private static void begin(Minecraft mc, ServerLevel level, ServerPlayer player, Clip c) {
        mc.options.cloudStatus().set(c.noClouds ? CloudStatus.OFF : CloudStatus.FANCY);
        // All life effects are cleared first, so only the clip's own effect is on during the shot.
        if (c.solo != null) {
            life(false);
            c.solo.accept(true);
        }
        mc.getSingleplayerServer().execute(() -> {
            DevCompat.time(level, c.time);
            // 0 clears the weather, 1 starts rain, and 2 starts rain with thunder.
            switch (c.weather) {
                case 1 -> DevCompat.weather(level, 0, 12000, true, false);
                case 2 -> DevCompat.weather(level, 0, 12000, true, true);
                default -> DevCompat.weather(level, 12000, 0, false, false);
            }
            double x = ox + c.dx;
            double z = oz + c.dz;
            // In the abs case the height is oy + dy; otherwise it is the surface at the offset
            // column plus dy, so the camera follows the terrain.
            double y = (c.abs ? oy + c.dy
                    : level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(x), (int) Math.floor(z)) + c.dy);
            // For abs(-1, 0.5, -1.5) aimed at (-3, 0, -6), tx = -2, tz = -4.5 and ty = -2.12. That
            // gives yaw atan2(2, -4.5) ≈ 156° and pitch ≈ +23°, looking down and away toward -z.
            if (c.aim != null) {
                // Aim the spectator camera (eyes at +1.62) at the target subject.
                double tx = ox + c.aim[0] - x;
                double ty = oy + c.aim[1] - (y + 1.62);
                double tz = oz + c.aim[2] - z;
                c.yaw = (float) Math.toDegrees(Math.atan2(-tx, tz));
                c.pitch = (float) -Math.toDegrees(Math.atan2(ty, Math.sqrt(tx * tx + tz * tz)));
            }
            // Overrides any fixed or aimed yaw; pitch stays as set.
            if (c.faceSand) c.yaw = sandYaw(level, x, z);
            if (c.faceWater) {
                // Moving by (+sin, -cos) goes opposite the facing direction (-sin, cos). With yaw
                // 0 and back 5, the camera moves 5 blocks toward -z while still facing +z, and its
                // height is taken again from the new column.
                c.yaw = waterYaw(level, x, y, z);
                double rad = Math.toRadians(c.yaw); // MC yaw 0 faces +z; step back from the facing
                x += Math.sin(rad) * c.back;
                z -= Math.cos(rad) * c.back;
                y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(x), (int) Math.floor(z)) + c.dy;
            }
            // Teleport comes before build, so build callbacks such as flowers and pool work around
            // the new position.
            DevCompat.teleport(player, level, x, y, z, c.yaw, c.pitch);
            if (c.build != null) c.build.accept(player);
        });
    }

    /**
     * The master switch gets its own apply call; other settings refresh only when the clip asked
     * for rebuild(). Everything else relies on the config change alone.
     */
    private static void refresh(Minecraft mc, Clip c) {
        if ("enabled".equals(c.key)) LivingHorizonsClient.applyEnabled(mc);
        else if (c.refresh == 1) Minecraft.getInstance().levelExtractor.allChanged();
    }

    /**
     * Frame numbers are zero-padded to two digits: frame 7 of plant_sway becomes
     * pv_plant_sway_07.png, and a toggle clip writes _00 for on and _01 for off.
     */
    private static void grab(Minecraft mc, String key, int frame) {
        DevCompat.shot(mc, String.format("pv_%s_%02d.png", key, frame));
    }

    /** One switch for every particle/animal polish, so dev shots get clean backgrounds. */
    private static void life(boolean on) {
        // Sets every listed flag to the same value; earlier values are not saved, so after any
        // solo clip all of these end up on.
        LivingHorizonsConfig c = C;
        c.fireflies = c.butterflies = c.birds = on;
        c.waterLife = c.airParticles = on;
        c.coldLife = c.desertLife = on;
        c.fireEmbers = c.lavaSteam = c.crystalGlints = c.windStreaks = c.fallingLeaves = on;
        c.swampBubbles = on; // emitters too: same clean-background rule
        c.wetDrips = on;
        c.sunGlitter = on;
        c.elytraTrails = on;
    }

    // --- spot selection & staging -------------------------------------------------

    /** Walk outward from the origin to a sand block with water on exactly one side,
     *  and move the group origin there. */
    private static void shoreSpot(ServerLevel level) {
        // Searches square rings of growing radius, 2 blocks apart, out to 64. The perimeter check
        // keeps only the ring's edge, so radius 2 tests 8 points and the nearest ring with a match
        // wins.
        int cx = (int) Math.floor(ox), cz = (int) Math.floor(oz);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int r = 0; r <= 64; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = cx + dx, z = cz + dz;
                    int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    // The top non-leaf block must be plain sand; other sand kinds are skipped.
                    if (!level.getBlockState(p.set(x, h - 1, z)).is(Blocks.SAND)) continue;
                    int water = 0;
                    // MOTION_BLOCKING counts fluids, so wh - 1 is the water surface block when
                    // water lies there.
                    for (int[] d : new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
                        int wh = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x + d[0], z + d[1]);
                        if (level.getFluidState(p.set(x + d[0], wh - 1, z + d[1])).is(FluidTags.WATER)) water++;
                    }
                    // Exactly one of the four axis samples 3 blocks away is water. Zero means
                    // inland; two or more means a spit or open water.
                    if (water == 1) { // shoreline, not open water
                        ox = x + 0.5;
                        oz = z + 0.5;
                        oy = h;
                        LivingHorizons.LOGGER.info("Living Horizons dev previews: shore at {} {} {}", ox, oy, oz);
                        return;
                    }
                }
            }
        }
        // With no match the origin stays where it was.
        LivingHorizons.LOGGER.info("Living Horizons dev previews: no shore near {} {}", ox, oz);
    }

    /** Walk outward from the origin to flat, dry ground — tree-free for open shots,
     *  tree-shaded otherwise — and move the group origin there. */
    private static void flatSpot(ServerLevel level, boolean open) {
        // Same ring search as shoreSpot, but with a coarser 4-block spacing.
        int cx = (int) Math.floor(ox), cz = (int) Math.floor(oz);
        for (int r = 0; r <= 64; r += 4) {
            for (int dx = -r; dx <= r; dx += 4) {
                for (int dz = -r; dz <= r; dz += 4) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    if (flat(level, cx + dx, cz + dz, open)) {
                        ox = cx + dx + 0.5;
                        oz = cz + dz + 0.5;
                        oy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx + dx, cz + dz);
                        LivingHorizons.LOGGER.info("Living Horizons dev previews: flat ground at {} {} {}", ox, oy, oz);
                        return;
                    }
                }
            }
        }
        LivingHorizons.LOGGER.info("Living Horizons dev previews: no flat ground near {} {}", ox, oz);
    }

    /**
     * Samples every 2 blocks over a band that reaches further toward +z. Open spots cover x -6..6
     * and z -6..14, which is 77 samples; shaded spots cover x -4..4 and z -4..8, which is 35
     * samples. Each sample must be within 1 block of the base height.
     */
    private static boolean flat(ServerLevel level, int x, int z, boolean open) {
        int base = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int shaded = 0;
        // Open spots must be tree-free over a longer band ahead; shaded spots need
        // enough leaf cover. Only the swamp group tolerates water.
        int reach = open ? 6 : 4;
        for (int dx = -reach; dx <= reach; dx += 2) {
            for (int dz = -reach; dz <= (open ? 14 : 8); dz += 2) {
                int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
                // The two heightmaps differ only where leaves stand above the ground, so this
                // detects canopy over the column.
                boolean leaves = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz) != h;
                // Looks at the fluid in the ground's top block, which catches shallow water and
                // lava alike.
                boolean wet = !level.getFluidState(p.set(x + dx, h - 1, z + dz)).isEmpty();
                if (Math.abs(h - base) > 1 || (open && leaves) || (wet && !"swamp".equals(GROUP))) return false;
                if (leaves) shaded++;
            }
        }
        // An open spot passes once every sample does; a shaded spot also needs at least 12 of its
        // 35 samples under leaves.
        return open || shaded >= 12;
    }

    /** Yaw toward the bulk of the surface sand around the spot. */
    private static float sandYaw(ServerLevel level, double x, double z) {
        double sx = 0, sz = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -64; dx <= 64; dx += 4) {
            for (int dz = -64; dz <= 64; dz += 4) {
                int bx = (int) Math.floor(x) + dx, bz = (int) Math.floor(z) + dz;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                if (level.getBlockState(p.set(bx, top - 1, bz)).is(BlockTags.SAND)) {
                    sx += dx;
                    sz += dz;
                }
            }
        }
        // Same angle convention as begin's aim: yaw 0 faces +z.
        return sx == 0 && sz == 0 ? 0 : (float) Math.toDegrees(Math.atan2(-sx, sz));
    }

    /** Yaw toward the bulk of the surface water around the spot. */
    private static float waterYaw(ServerLevel level, double x, double y, double z) {
        double sx = 0, sz = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -24; dx <= 24; dx += 2) {
            for (int dz = -24; dz <= 24; dz += 2) {
                int bx = (int) Math.floor(x) + dx, bz = (int) Math.floor(z) + dz;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                if (level.getFluidState(p.set(bx, top - 1, bz)).is(FluidTags.WATER)) {
                    sx += dx;
                    sz += dz;
                }
            }
        }
        return sx == 0 && sz == 0 ? 0 : (float) Math.toDegrees(Math.atan2(-sx, sz));
    }

    // --- scene construction -------------------------------------------------------

    private static void spawn(ServerLevel level, Entity e) {
        level.addFreshEntity(e);
        SPAWNED.add(e);
    }

    /**
     * Queues the change on the server thread; used by done callbacks that run on the client tick.
     */
    private static void setMode(Minecraft mc, GameType mode) {
        IntegratedServer server = mc.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        server.execute(() -> player.setGameMode(mode));
    }

    /**
     * Registers the current group's clips. Values that the off state overwrites are read first, so
     * the cmp lambdas can restore them: vibrance off sets 0, and on puts back the value read here.
     */
    private static void clips(Minecraft mc, ServerLevel level) {
        double vibrance = C.vibrance;
        double variation = C.groundVariation;
        switch (GROUP) {
            case "plains" -> {
                // The master switch gets a longer warm-up and 80 ticks after switching off, at a
                // low morning time.
                clip("enabled").cmp(v -> C.enabled = v).time(1000).at(0, 8, 0).look(-60, 3).warm(120).offWait(80);
                clip("depth_fog").cmp(v -> C.depthFog = v).at(0, 20, 0).look(0, 8);
                clip("aerial_perspective").cmp(v -> C.aerialPerspective = v).at(0, 20, 0).look(0, 8);
                clip("soft_fog_edge").cmp(v -> C.softFogEdge = v).at(0, 20, 0).look(0, 2);
                clip("color_grading").cmp(v -> C.colorGrading = v).at(0, 3, 0).look(30, 5);
                clip("vibrance").cmp(v -> C.vibrance = v ? vibrance : 0).at(0, 3, 0).look(30, 5);
                clip("vignette").cmp(v -> C.vignette = v).at(0, 3, 0).look(30, 5);
                clip("sky_gradient").cmp(v -> C.skyGradient = v).at(0, 3, 0).look(30, -20);
                clip("cloud_shading").cmp(v -> C.cloudShading = v).at(0, 3, 0).look(30, -40);
                clip("sun_shading").cmp(v -> C.sunShading = v).time(2000).at(0, 8, 0).look(0, 20);
                clip("sun_glare").cmp(v -> C.sunGlare = v).time(800).at(0, 6, 0).look(-90, -10);
                clip("sun_rays").cmp(v -> C.sunRays = v).time(800).at(0, 6, 0).look(-90, -10);
                clip("cloud_tint").cmp(v -> C.cloudTint = v).time(12300).at(0, 6, 0).look(90, -20).warm(120);
                clip("grass_tufts").cmp(v -> C.grassTufts = v).at(0, 0, 0).look(20, 35);
                // Ground changes need the world redrawn, so rebuild() triggers it, and offWait 80
                // leaves twice the default time before the off shot.
                clip("ground_variation").cmp(v -> C.groundVariation = v ? variation : 0).rebuild()
                        .at(0, 12, 0).look(20, 35).offWait(80);
                // closeUp replaces this clip's warm-up and each callback with its find-and-aim
                // step.
                closeUp(mc, level, clip("pebbles").cmp(v -> C.pebbles = v).at(0, 1, 0).look(20, 45), "pebble");
                clip("plant_sway").anim().at(0, 0, 0).look(20, 30);
                // 16 frames 3 ticks apart, so the series spans 48 ticks and the clip ends at 148.
                clip("wind_gusts").anim().at(0, 5, 0).look(20, 20).frames(16, 3);
                clip("wind_streaks").solo(v -> C.windStreaks = v).at(0, 3, 0).look(20, 3).warm(160);
                // Flowers are planted after the teleport, around the camera's block, and the long
                // warm-up gives butterflies time to appear.
                clip("butterflies").solo(v -> C.butterflies = v).at(0, 1, 0).look(0, 15).warm(240)
                        .build(p -> flowers(level, p.blockPosition()));
                clip("air_particles").solo(v -> C.airParticles = v).at(0, 1, 0).look(60, 0).warm(200);
                clip("wet_surfaces").cmp(v -> C.wetSurfaces = v).rain().at(0, 2, 0).look(30, 20).warm(160);
                clip("slanted_rain").cmp(v -> C.slantedRain = v).anim().rain().at(0, 2, 0).look(90, 0);
                clip("lightning_glow").anim().storm().at(0, 2, 0).look(0, 5).warm(140).each(f -> {
                    // Frames start at clipTick = 140 (warm) and run every 2 ticks until 170, so a strike
                    // at 146 lands among the captured frames.
                    if (f == 146) {
                        // A visual-only strike out in front of the camera.
                        mc.getSingleplayerServer().execute(() -> {
                            // No bolt is added when DevCompat.lightning returns null, and the
                            // frames go on without it.
                            LightningBolt bolt = DevCompat.lightning(level);
                            if (bolt != null) {
                                // 6 blocks east and 40 blocks toward +z, which is ahead of a
                                // camera with yaw 0.
                                double bx = ox + 6, bz = oz + 40;
                                DevCompat.place(bolt, bx, level.getHeight(
                                        Heightmap.Types.MOTION_BLOCKING, (int) bx, (int) bz), bz);
                                bolt.setVisualOnly(true);
                                level.addFreshEntity(bolt);
                            }
                        });
                    }
                });
                // Ground fog stays off for the fireflies shot.
                clip("fireflies").solo(v -> { C.fireflies = v; C.groundFog = false; }).time(14500).at(0, 1, 0)
                        .look(60, 5).warm(240).done(() -> C.groundFog = true);
                clip("moonlight").cmp(v -> C.moonlight = v).time(18000).at(0, 4, 0).look(30, 15).warm(180);
                // Clouds off and night time, with the camera tilted up 75°.
                clip("milky_way").cmp(v -> C.milkyWay = v).sky().time(18000).at(0, 20, 0).look(90, -75);
                clip("twinkling_stars").anim().sky().time(18000).at(0, 20, 0).look(90, -75);
                // 24 frames two ticks apart give a longer window for stars to cross.
                clip("shooting_stars").anim().sky().time(18000).at(0, 20, 0).look(180, -25).frames(24, 2);
            }
            case "forest" -> {
                // Looks 40° up into the canopy of the shaded spot.
                clip("leaves_sway").anim().at(0, 0, 0).look(0, -40);
                // Tree-shaded origin from flatSpot gives the leaves something to fall from.
                clip("falling_leaves").solo(v -> C.fallingLeaves = v).at(0, 0, 0).look(0, 0).warm(200);
                clip("birds").solo(v -> C.birds = v).at(0, 6, 0).look(0, 5).warm(240);
                clip("light_shafts").cmp(v -> C.lightShafts = v).time(1000).at(0, 0, 0).look(-90, 0).warm(120);
                closeUp(mc, level, clip("fallen_leaves").cmp(v -> C.fallenLeaves = v).at(0, 1, 0).look(0, 45), "leaf");
                closeUp(mc, level, clip("ground_twigs").cmp(v -> C.groundTwigs = v).at(0, 1, 0).look(90, 45), "twig");
                closeUp(mc, level, clip("mushrooms").cmp(v -> C.mushrooms = v).at(0, 1, 0).look(180, 45), "mushroom");
                // Once loaded, stand below the nearest tree twig and aim at it.
                Clip twigs = clip("tree_twigs").cmp(v -> C.treeTwigs = v).at(0, 0, 0).look(0, -30).warm(120);
                // At clipTick 20 the nearest twig around the player is found, and the camera goes
                // 3 blocks east, 2 blocks south and 1.2 below it. The eye is then 0.42 above the
                // twig, so yaw is atan2(3, -2) ≈ 124° and pitch ≈ 6.6° down. Since the clip is not
                // free, tick pins this new look from then on.
                twigs.each(f -> {
                    if (f != 20) return;
                    Vec3 t = TreeTwigs.nearest(mc.player.position());
                    // With no twig in reach the camera keeps the clip's own placement.
                    if (t == null) return;
                    double ex = t.x + 3, ez = t.z + 2, ey = t.y - 1.2;
                    twigs.yaw = (float) Math.toDegrees(Math.atan2(-(t.x - ex), t.z - ez));
                    twigs.pitch = (float) -Math.toDegrees(Math.atan2(
                            t.y - (ey + 1.62), Math.hypot(t.x - ex, t.z - ez)));
                    IntegratedServer server = mc.getSingleplayerServer();
                    ServerPlayer player = server.getPlayerList().getPlayers().get(0);
                    server.execute(() -> DevCompat.teleport(player, level, ex, ey, ez, twigs.yaw, twigs.pitch));
                });
            }
            case "swamp" -> {
                // The pool is dug in front of the placed camera, which looks down at it at 35°.
                clip("swamp_bubbles").solo(v -> C.swampBubbles = v).time(9000).at(0, 3, 0).look(0, 35).warm(140)
                        .build(p -> pool(level, p.blockPosition()));
                clip("biome_atmosphere").cmp(v -> C.biomeAtmosphere = v).time(9000).at(0, 4, 0).look(60, 5);
                clip("ground_fog").cmp(v -> C.groundFog = v).time(23000).at(0, 3, 0).look(60, 5).warm(240);
            }
            case "ocean" -> {
                clip("ocean_swells").anim().at(0, 4, 0).look(0, 12);
                clip("sun_glitter").solo(v -> C.sunGlitter = v).time(12150).at(0, 4, 0).look(90, 12).warm(120);
                // Four cows go 3 blocks below the camera at x offsets -3, -1, 1 and 3, alternating
                // 4 and 6.5 blocks ahead, with yaws 0, 70, 140 and 210.
                clip("water_ripples").anim().at(0, 3, 0).look(0, 40).build(p -> {
                    for (int i = 0; i < 4; i++) { // cows in the water ahead to stir ripples
                        Mob cow = DevCompat.cow(level);
                        if (cow != null) {
                            DevCompat.place(cow, p.getX() - 3 + i * 2, p.getY() - 3,
                                    p.getZ() + 4 + (i % 2) * 2.5, i * 70f, 0);
                            spawn(level, cow);
                        }
                    }
                });
                // Long warm-up so the water life has time to appear.
                clip("water_life").solo(v -> C.waterLife = v).at(0, 2, 0).look(0, 10).warm(240);
                Clip wakes = clip("boat_wakes").anim().at(0, 1, 0).look(0, 25).warm(120);
                wakes.free = true; // each frame steers the boat, so the look must not pin
                // Runs on the server thread after placement; the boat is one of the spawned
                // entities discarded at clip end.
                wakes.build(p -> {
                    // Drop the boat onto the first non-air block below and ride it.
                    p.setGameMode(GameType.CREATIVE);
                    // The boat may be null; the scan below runs either way.
                    Entity boat = DevCompat.boat(level);
                    BlockPos.MutableBlockPos top = p.blockPosition().mutable();
                    // Steps down while the block below is air, stopping at the world's minimum
                    // height. Water is not air, so over the ocean this stops on the water surface.
                    while (top.getY() > level.getMinY() && level.getBlockState(top.below()).isAir()) {
                        top.move(0, -1, 0);
                    }
                    if (boat != null) {
                        DevCompat.place(boat, p.getX(), top.getY(), p.getZ(), 0, 0);
                        spawn(level, boat);
                        DevCompat.ride(p, boat);
                    }
                }).each(f -> {
                    // Third person keeps the boat in frame; paddle forward after a short
                    // pause, turning for the last 20 of every 80 ticks.
                    if (f == 1) mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    Entity vehicle = mc.player.getVehicle();
                    if (vehicle instanceof AbstractBoat boat) {
                        // setInput takes left, right, forward and back: forward from tick 11 on,
                        // turning right for clipTick 60 to 79, 140 to 151, and so on. The clip
                        // ends at 152.
                        boat.setInput(false, f % 80 >= 60, f > 10, false);
                        mc.player.setXRot(25);
                    }
                }).done(() -> {
                    // Restores the first-person view, then dismounts and returns to spectator on
                    // the server thread.
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    IntegratedServer server = mc.getSingleplayerServer();
                    ServerPlayer player = server.getPlayerList().getPlayers().get(0);
                    server.execute(() -> {
                        player.stopRiding();
                        player.setGameMode(GameType.SPECTATOR); // back to hovering
                    });
                });
                clip("rain_ripples").cmp(v -> C.rainRipples = v).anim().rain().at(0, 2, 0).look(0, 45).warm(160);
            }
            case "beach" -> {
                // shoreSpot has already moved the origin to the shoreline.
                Clip shore = clip("shore_waves").anim().at(0, 3, 0).look(0, 25).warm(140);
                shore.faceWater = true; // face the water from 5 blocks back
                shore.back = 5;
                // Shells are found and framed by closeUp.
                closeUp(mc, level, clip("shells").cmp(v -> C.shells = v).at(0, 1, 0).look(0, 50), "shell");
            }
            case "desert" -> {
                // 14 frames two ticks apart.
                Clip heat = clip("heat_shimmer").anim().at(0, 2, 0).look(0, 1).frames(14, 2);
                heat.faceSand = true;
                // Faces the bulk of the sand as well, with a long warm-up for the creatures.
                Clip life = clip("desert_life").solo(v -> C.desertLife = v).at(0, 2, 0).look(0, 5).warm(240);
                life.faceSand = true;
                // walk builds its own sand strip and takes over the camera, the warm-up and the
                // wait.
                walk(mc, level, clip("footprints").cmp(v -> C.footprints = v), Blocks.SAND.defaultBlockState());
            }
            case "snowy" -> {
                clip("cold_life").solo(v -> C.coldLife = v).at(0, 2, 0).look(0, 5).warm(240);
                // Clouds off, 25 blocks up, with 16 frames three ticks apart.
                clip("aurora").anim().sky().time(18000).at(0, 25, 0).look(180, -12).warm(200).frames(16, 3);
                // Build a small grove below the camera and look down on its snowy leaves.
                clip("leaf_snow").cmp(v -> C.leafSnow = v).rain().at(0, 37, 3).look(180, 28).warm(320).offWait(30)
                        .build(p -> trees(level, BlockPos.containing(ox, p.getY() - 37 + 30, oz)));
            }
            case "built" -> {
                // All clips here look at the one scene staged by buildScene.
                clip("contact_shadows").cmp(v -> C.contactShadows = v).abs(-1, 0.5, -1.5).aim(-3, 0, -6);
                // Aims above the two campfires at offsets -4 and -2 so the rising smoke is in
                // frame.
                clip("smoke_wind").anim().abs(3, 1, 0).aim(-3.5, 4, -4.5).warm(140);
                clip("fire_embers").solo(v -> C.fireEmbers = v).time(18000).abs(-3, 0, -2).aim(-3.5, 0.5, -4.5).warm(140);
                // Aims half a block below floor level, at the lava set into the floor.
                clip("lava_steam").solo(v -> C.lavaSteam = v).time(18000).abs(4, 0.5, -2).aim(4, -0.5, -4.5).warm(120);
                // Aims at the two-high ore row 9 blocks toward -z.
                clip("crystal_glints").solo(v -> C.crystalGlints = v).time(18000).abs(-3.5, 0, -6.3).aim(-4.5, 1, -8.5).warm(120);
                // Aims at the torch placed at (-4, 0, -7).
                clip("torch_flicker").anim().time(18000).abs(-1, 0.3, -6).aim(-4, 0.4, -7.5);
                clip("warm_light").cmp(v -> C.warmLight = v).time(18000).abs(-1, 0.5, -1.5).aim(-3, 0, -6);
                // A still cow standing in the rain for the drips.
                clip("wet_drips").solo(v -> C.wetDrips = v).rain().abs(1.5, 0, -1).aim(0, 1, -3).warm(160).build(p -> {
                    // The cow stands 3 blocks toward -z from the origin with yaw 90; it is skipped
                    // if DevCompat.cow returns null.
                    Mob cow = DevCompat.cow(level);
                    if (cow != null) {
                        DevCompat.place(cow, ox, oy, oz - 3, 90, 0);
                        cow.setNoAi(true); // holds still: drip columns stay aligned across shots
                        spawn(level, cow);
                    }
                });
                // 40 blocks east is the waterfall cliff, and yaw 180 faces -z toward its wall at
                // dz -13.
                clip("waterfalls").anim().abs(40, 0, 0).look(180, -8).warm(160);
                // The dy offset cancels oy, so the camera's height is sea level minus 24, the
                // floor of the tunnel carved there. Yaw 180 then looks down the tunnel toward -z.
                clip("cave_fog").cmp(v -> C.caveFog = v).abs(-40, level.getSeaLevel() - 24 - oy, 0)
                        .look(180, 0).warm(160);
                // Starts 60 blocks above the built floor, giving room to glide.
                Clip fly = clip("elytra_trails").solo(v -> C.elytraTrails = v).abs(0, 60, 0)
                        .look(180, 5).warm(60);
                fly.free = true;
                // Flying is turned off so the player is in the air with an elytra, ready for
                // startFallFlying.
                fly.build(p -> {
                    // Creative with an elytra on and flight off, ready to start gliding.
                    p.setGameMode(GameType.CREATIVE);
                    p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
                    p.getAbilities().flying = false;
                    p.onUpdateAbilities();
                }).each(f -> {
                    // Third-person view on tick 1. On tick 6, fall flying is started on the
                    // server.
                    if (f == 1) mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    else if (f == 6) {
                        IntegratedServer server = mc.getSingleplayerServer();
                        ServerPlayer player = server.getPlayerList().getPlayers().get(0);
                        server.execute(player::startFallFlying);
                    }
                    // From tick 7 the yaw grows 1.5° a tick, and the velocity is set each tick to
                    // 1.6 blocks per tick along the facing. By the clip's end at 92 (warm 60 plus
                    // 32), the yaw has reached 309°.
                    if (f > 6) {
                        // Glide in a slow level turn at a fixed speed.
                        float yaw = 180f + (f - 6) * 1.5f;
                        mc.player.setYRot(yaw);
                        mc.player.setXRot(5);
                        double rad = yaw * Math.PI / 180;
                        mc.player.setDeltaMovement(-Math.sin(rad) * 1.6, 0, Math.cos(rad) * 1.6);
                    }
                }).done(() -> {
                    // Restores the first-person view and hands the game-mode change to the server.
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    setMode(mc, GameType.SPECTATOR);
                });
            }
            // An unknown group registers no clips, so tick stops the client at tick 40.
            default -> LivingHorizons.LOGGER.info("Living Horizons dev previews: no group {}", GROUP);
        }
    }

    /** Once loaded, move the camera just beside and above the nearest ground
     *  decoration of the given kind and aim at it. */
    private static void closeUp(Minecraft mc, ServerLevel level, Clip c, String kind) {
        // Overwrites the clip's warm-up with 120 and any earlier each callback. The search runs
        // once, at clipTick 20, from the player's current position.
        c.warm(120).each(f -> {
            if (f != 20) return;
            Vec3 t = GroundBits.nearest(mc.player.getX(), mc.player.getZ(), kind);
            if (t == null) {
                LivingHorizons.LOGGER.info("Living Horizons dev previews: no {} about", kind);
                return;
            }
            // The camera goes 1.3 east, 0.9 south and 0.45 below the decoration, so the eye is
            // 1.17 above it. That gives yaw atan2(1.3, -0.9) ≈ 125° and pitch ≈ 36.5° down. The
            // clip is not free, so tick pins this look.
            double ex = t.x + 1.3, ez = t.z + 0.9, ey = t.y - 0.45;
            c.yaw = (float) Math.toDegrees(Math.atan2(-(t.x - ex), t.z - ez));
            c.pitch = (float) -Math.toDegrees(Math.atan2(
                    t.y - (ey + 1.62), Math.hypot(t.x - ex, t.z - ez)));
            IntegratedServer server = mc.getSingleplayerServer();
            ServerPlayer player = server.getPlayerList().getPlayers().get(0);
            server.execute(() -> DevCompat.teleport(player, level, ex, ey, ez, c.yaw, c.pitch));
        });
    }

    /** Lays a strip of the given ground under the player, walks forward along it,
     *  then looks back at the tracks. */
    private static void walk(Minecraft mc, ServerLevel level, Clip c, BlockState path) {
        // The clip steers its own view. The toggle timeline gives shot 00 at 130, setting off at
        // 131, shot 01 at 151, and on again at 152.
        c.free = true;
        c.at(0, 30, 0).warm(130).offWait(20).build(p -> {
            // feet is the position after the teleport, 30 blocks above the ground, so the strip is
            // built in the air and kept clear of terrain.
            BlockPos feet = p.blockPosition();
            for (int dx = -4; dx <= 4; dx++) {
                // The strip is 9 wide and runs from 3 blocks behind to 24 blocks ahead toward -z,
                // the direction the player faces while walking.
                for (int dz = 3; dz >= -24; dz--) {
                    level.setBlockAndUpdate(feet.offset(dx, -2, dz), Blocks.STONE.defaultBlockState());
                    level.setBlockAndUpdate(feet.offset(dx, -1, dz), path);
                    // Clear headroom above the strip.
                    for (int dy = 0; dy < 4; dy++) {
                        level.setBlockAndUpdate(feet.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
                    }
                }
            }
            // Creative with flying off, so the player stands on the path and walks instead of
            // hovering.
            p.setGameMode(GameType.CREATIVE);
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
        }).each(f -> {
            // Walks facing -z at a shallow pitch, then from tick 100 turns to face +z and looks
            // down 40° at the tracks.
            boolean back = f >= 100;
            mc.player.setYRot(back ? 0 : 180);
            mc.player.setXRot(back ? 40 : 10);
            mc.player.yRotO = mc.player.getYRot();
            mc.player.xRotO = mc.player.getXRot();
            // Forward is held for clipTick 10 to 89, which ends before the turn at 100 and the
            // first shot at 130.
            mc.options.keyUp.setDown(f >= 10 && f < 90);
        }).done(() -> {
            // Releases the key so it does not stay held into later clips.
            mc.options.keyUp.setDown(false);
            setMode(mc, GameType.SPECTATOR);
        });
    }

    /** Scatter flowers on the grass in front of the player. */
    private static void flowers(ServerLevel level, BlockPos from) {
        Block[] kinds = {Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER,
                Blocks.OXEYE_DAISY, Blocks.ALLIUM, Blocks.AZURE_BLUET};
        int i = 0;
        // The grid runs 13 blocks across and from 2 to 14 blocks toward +z, in front of a camera
        // with yaw 0.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = 2; dz <= 14; dz++) {
                int x = from.getX() + dx, z = from.getZ() + dz;
                BlockPos top = new BlockPos(x, level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                BlockState here = level.getBlockState(top);
                if (level.getBlockState(top.below()).is(Blocks.GRASS_BLOCK)
                        && (here.isAir() || here.is(Blocks.SHORT_GRASS))
                        && (dx * 7 + dz * 3) % 3 == 0) {
                    level.setBlockAndUpdate(top, kinds[i++ % kinds.length].defaultBlockState());
                }
            }
        }
    }

    /** Dig a two-deep water pool in front of the player with open air above it. */
    private static void pool(ServerLevel level, BlockPos from) {
        // One ground height is used for the whole pool, so on sloping ground the pool stays level.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, from.getX(), from.getZ());
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = 2; dz <= 10; dz++) {
                // Water fills the top two blocks at ground - 1 and ground - 2, and six blocks
                // above are cleared so the surface is open to the sky.
                BlockPos floor = new BlockPos(from.getX() + dx, ground - 1, from.getZ() + dz);
                level.setBlockAndUpdate(floor, Blocks.WATER.defaultBlockState());
                level.setBlockAndUpdate(floor.below(), Blocks.WATER.defaultBlockState());
                for (int dy = 0; dy < 6; dy++) {
                    level.setBlockAndUpdate(floor.above(dy + 1), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /** A grove of six small trees on a cleared stone floor, with PERSISTENT leaves
     *  so they don't decay. */
    private static void trees(ServerLevel level, BlockPos feet) {
        BlockState floor = Blocks.STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // The floor spans x -9..9 and z 4..-16, with 12 blocks of air cleared above it.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = 4; dz >= -16; dz--) {
                level.setBlockAndUpdate(feet.offset(dx, -1, dz), floor);
                for (int dy = 0; dy < 12; dy++) level.setBlockAndUpdate(feet.offset(dx, dy, dz), air);
            }
        }
        Block[] tops = {Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.SPRUCE_LEAVES};
        for (int i = 0; i < 6; i++) {
            // Trees stand at x -6, 0 and 6, in a near row at z -5 for i 0..2 and a far row at z
            // -11 for i 3..5, cycling oak, birch and spruce leaves.
            BlockPos base = feet.offset(-6 + (i % 3) * 6, 0, i < 3 ? -5 : -11);
            BlockState leaves = tops[i % 3].defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
            // A five-block trunk at dy 0..4.
            for (int dy = 0; dy < 5; dy++) level.setBlockAndUpdate(base.above(dy), Blocks.SPRUCE_LOG.defaultBlockState());
            for (int dy = 2; dy <= 5; dy++) { // canopy: wide base, narrowing cap
                int r = dy <= 3 ? 2 : 1;
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Leaves skip the trunk column below the cap. |dx| + |dz| < 2r drops the
                        // four corners of the 5 × 5 layers, leaving 20 leaves each at dy 2 and 3.
                        // With r = 1 only the plus shape remains: 4 leaves at dy 4 and 5 at dy 5.
                        if ((dx != 0 || dz != 0 || dy == 5) && Math.abs(dx) + Math.abs(dz) < r * 2) {
                            level.setBlockAndUpdate(base.offset(dx, dy, dz), leaves);
                        }
                    }
                }
            }
        }
    }

    /** Stage the built scene: a cleared floor with fires, a furnace, lava, ores and a
     *  tree, a waterfall cliff 40 blocks east and a torch-lit cave tunnel 40 blocks west. */
    private static void buildScene(ServerLevel level, BlockPos feet) {
        BlockState floor = Blocks.STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        // The floor spans x -10..10 and z 4..-14, with 10 blocks of air above it.
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = 4; dz >= -14; dz--) {
                level.setBlockAndUpdate(feet.offset(dx, -1, dz), floor);
                for (int dy = 0; dy < 10; dy++) level.setBlockAndUpdate(feet.offset(dx, dy, dz), air);
            }
        }
        // Fixtures in front of the camera, which looks toward -Z.
        level.setBlockAndUpdate(feet.offset(-4, 0, -5), Blocks.CAMPFIRE.defaultBlockState());
        level.setBlockAndUpdate(feet.offset(-2, 0, -5), Blocks.SOUL_CAMPFIRE.defaultBlockState());
        BlockPos furnace = feet.offset(0, 0, -6);
        level.setBlockAndUpdate(furnace, Blocks.FURNACE.defaultBlockState());
        // Load the furnace with ore and fuel so it burns.
        if (level.getBlockEntity(furnace) instanceof AbstractFurnaceBlockEntity oven) {
            // Slot 0 is the furnace input and slot 1 its fuel.
            oven.setItem(0, new ItemStack(Items.RAW_IRON, 64));
            oven.setItem(1, new ItemStack(Items.COAL, 64));
        }
        // Lava and water replace floor blocks, so the pools sit flush with the floor.
        level.setBlockAndUpdate(feet.offset(3, -1, -5), Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(feet.offset(4, -1, -5), Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(feet.offset(6, -1, -5), water);
        Block[] ores = {Blocks.AMETHYST_BLOCK, Blocks.DIAMOND_ORE, Blocks.GOLD_ORE,
                Blocks.EMERALD_ORE, Blocks.LAPIS_ORE};
        for (int i = 0; i < ores.length; i++) {
            // Each ore kind is stacked two high along x -6..-2 at z -9.
            level.setBlockAndUpdate(feet.offset(-6 + i, 0, -9), ores[i].defaultBlockState());
            level.setBlockAndUpdate(feet.offset(-6 + i, 1, -9), ores[i].defaultBlockState());
        }
        level.setBlockAndUpdate(feet.offset(-7, 0, -8), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        level.setBlockAndUpdate(feet.offset(-4, 0, -7), Blocks.TORCH.defaultBlockState());
        // Small persistent oak.
        BlockPos tree = feet.offset(5, 0, -10);
        BlockState leaf = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int dy = 0; dy < 5; dy++) level.setBlockAndUpdate(tree.above(dy), Blocks.OAK_LOG.defaultBlockState());
        // Leaves at dy 4..6 skip the trunk column at dy 4 and the corners of each 5 × 5 layer,
        // where |dx| + |dz| = 4.
        for (int dy = 4; dy <= 6; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if ((dx != 0 || dz != 0 || dy > 4) && Math.abs(dx) + Math.abs(dz) < 4) {
                        level.setBlockAndUpdate(tree.offset(dx, dy, dz), leaf);
                    }
                }
            }
        }
        // Waterfall cliff: a 16-block stone back wall, a pool at its foot and two
        // water sources on the wall.
        BlockPos cliff = feet.offset(40, 0, 0);
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = 3; dz >= -14; dz--) {
                level.setBlockAndUpdate(cliff.offset(dx, -2, dz), floor);
                // The basin is a 7 × 7 water patch, x -3..3 and z -12..-6, set into the cliff
                // floor.
                boolean basin = dx >= -3 && dx <= 3 && dz <= -6 && dz >= -12;
                level.setBlockAndUpdate(cliff.offset(dx, -1, dz), basin ? water : floor);
                // Column dz -13 becomes a solid wall 16 blocks tall, and the rest is cleared.
                for (int dy = 0; dy < 16; dy++) level.setBlockAndUpdate(cliff.offset(dx, dy, dz), dz == -13 ? floor : air);
            }
        }
        // Two sources sit against the wall's face, one near the top and one low and off to the
        // side, so two falls run down it.
        level.setBlockAndUpdate(cliff.offset(0, 13, -12), water);
        level.setBlockAndUpdate(cliff.offset(5, 4, -12), water);
        // A 3-wide, 3-tall tunnel carved into stone 24 blocks below sea level.
        BlockPos cave = new BlockPos(feet.getX() - 40, level.getSeaLevel() - 24, feet.getZ());
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = 3; dz >= -46; dz--) {
                for (int dy = -2; dy <= 4; dy++) {
                    // The block is solid, 7 wide and 7 tall, for z 3..-46. The hollow is 3 wide
                    // and 3 tall at dy 0..2 for z 1..-44, so stone stays on all sides and at both
                    // ends.
                    boolean hollow = Math.abs(dx) <= 1 && dy >= 0 && dy <= 2 && dz <= 1 && dz >= -44;
                    level.setBlockAndUpdate(cave.offset(dx, dy, dz), hollow ? air : floor);
                }
            }
        }
        // Torches every 8 blocks along the tunnel, on alternate sides.
        for (int dz = -6; dz >= -44; dz -= 8) {
            // The torches go at dz -6, -14, -22, -30 and -38. (dz + 6) % 16 is 0 for -6, -22 and
            // -38, so those go at x +1 and the rest at x -1, all inside the hollow.
            level.setBlockAndUpdate(cave.offset((dz + 6) % 16 == 0 ? 1 : -1, 0, dz), Blocks.TORCH.defaultBlockState());
        }
    }
}
