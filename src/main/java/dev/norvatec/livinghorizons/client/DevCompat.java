package dev.norvatec.livinghorizons.client;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Hud;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Thin wrappers over Minecraft internals used by dev tooling, kept in one place so API changes
 * only need patching here.
 */
final class DevCompat {
    private DevCompat() {
    }

    /** Take a screenshot, discarding the resulting message. */
    static void shot(Minecraft mc, String name) {
        // The completion callback discards the message.
        Screenshot.grab(mc.gameDirectory, name, mc.gameRenderer.mainRenderTarget(), 1, _ -> {
        });
    }

    /** HUD hide via reflection. {@code livinghorizons.devHud=true} keeps the HUD visible. */
    static void hideGui(Minecraft mc, boolean hide) {
        // The property is read only when hiding, so showing the HUD always goes through.
        if (hide && Boolean.getBoolean("livinghorizons.devHud")) return;
        try {
            // The field is looked up by name; any reflective failure becomes an unchecked
            // IllegalStateException.
            Field hidden = Hud.class.getDeclaredField("isHidden");
            hidden.setAccessible(true);
            hidden.setBoolean(mc.gui.hud, hide);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Set the level's default clock to the given total ticks through the server's clock manager.
     */
    static void time(ServerLevel level, long tick) {
        // Does nothing if the dimension has no default clock.
        level.dimensionType().defaultClock().ifPresent(clock ->
                level.getServer().clockManager().setTotalTicks(clock, tick));
    }

    /** Set the weather through the server's weather parameters. */
    static void weather(ServerLevel level, int clearTicks, int rainTicks, boolean raining, boolean thundering) {
        level.getServer().setWeatherParameters(clearTicks, rainTicks, raining, thundering);
    }

    static Mob cow(Level level) {
        return EntityTypes.COW.create(level, EntitySpawnReason.COMMAND);
    }

    static Mob wolf(Level level) {
        return EntityTypes.WOLF.create(level, EntitySpawnReason.COMMAND);
    }

    /** A new lightning bolt entity. */
    static LightningBolt lightning(Level level) {
        return EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.COMMAND);
    }

    /** A new oak boat entity. */
    static Entity boat(Level level) {
        return EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.COMMAND);
    }

    /** Place an entity with {@code snapTo}, including rotation. */
    static void place(Entity e, double x, double y, double z, float yRot, float xRot) {
        e.snapTo(x, y, z, yRot, xRot);
    }

    /** Place an entity with {@code snapTo}, keeping its rotation. */
    static void place(Entity e, double x, double y, double z) {
        e.snapTo(x, y, z);
    }

    /**
     * Server-side teleport of the player into the given level.
     */
    static void teleport(ServerPlayer player, ServerLevel level,
                         double x, double y, double z, float yRot, float xRot) {
        // An empty relative set means the coordinates and rotation are absolute.
        player.teleportTo(level, x, y, z, Set.of(), yRot, xRot, false);
    }

    /** Force-mount the rider on the vehicle. */
    static void ride(Entity rider, Entity vehicle) {
        rider.startRiding(vehicle, true, true);
    }

    /** Black concrete default state. */
    static BlockState blackConcrete() {
        // Every call returns the block's default state, never a variant.
        return Blocks.CONCRETE.black().defaultBlockState();
    }

    /** Level settings for a creative, peaceful dev world. */
    static LevelSettings newWorld(String name) {
        return new LevelSettings(name, GameType.CREATIVE,
                new LevelSettings.DifficultySettings(
                        Difficulty.PEACEFUL, false, false), true,
                WorldDataConfiguration.DEFAULT);
    }
}
