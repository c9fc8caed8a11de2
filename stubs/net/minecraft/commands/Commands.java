/* Stand-in for the host: written from this project's calls. */
package net.minecraft.commands;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Records each command it is handed, with its source, and carries out the few that the dev tools send:
 * {@code time set|add}, {@code weather clear|rain|thunder [ticks]}, {@code summon <type> [x y z] [data]}
 * (of the data, {@code NoAI} and {@code Rotation}), {@code gamemode <mode> [targets]},
 * {@code effect give|clear <targets> [effect] [seconds] [amplifier]} and {@code execute positioned x y z|at
 * <targets> ... run <command>}. Coordinates are absolute or {@code ~} relative; every target selector means
 * the server's players. Anything else, or a command that does not parse, is only recorded.
 */
public class Commands {
    public record Performed(CommandSourceStack source, String command, boolean done) {
    }

    private static final Pattern NO_AI = Pattern.compile("NoAI:(1b|true)");
    private static final Pattern ROTATION = Pattern.compile("Rotation:\\[(-?[\\d.]+)f?,\\s*(-?[\\d.]+)f?]");

    public final List<Performed> performed = new ArrayList<>();

    /** Runs a command typed with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = (command.startsWith("/") ? command.substring(1) : command).trim();
        boolean done;
        try {
            done = perform(source, line.split("\\s+"), 0);
        } catch (RuntimeException e) {
            done = false;
        }
        performed.add(new Performed(source, line, done));
    }

    private static boolean perform(CommandSourceStack source, String[] w, int i) {
        ServerLevel level = source.getLevel();
        MinecraftServer server = source.getServer();
        return switch (w[i]) {
            case "execute" -> execute(source, w, i + 1);
            case "time" -> time(server, level, w[i + 1], w[i + 2]);
            case "weather" -> {
                // Without a duration this stub always uses 6000 ticks, where the game picks a
                // random duration for the kind of weather.
                int ticks = w.length > i + 2 ? (int) ticks(w[i + 2]) : 6000;
                boolean clear = w[i + 1].equals("clear");
                if (!clear && !w[i + 1].equals("rain") && !w[i + 1].equals("thunder")) yield false;
                server.setWeatherParameters(clear ? ticks : 0, clear ? 0 : ticks, !clear, w[i + 1].equals("thunder"));
                yield true;
            }
            case "summon" -> summon(source, w, i + 1);
            case "gamemode" -> {
                GameType mode = GameType.valueOf(w[i + 1].toUpperCase(Locale.ROOT));
                // Every player is switched even when no targets are given; the game then switches
                // only the player running the command.
                for (ServerPlayer player : server.getPlayerList().getPlayers()) player.setGameMode(mode);
                yield true;
            }
            case "effect" -> effect(server, w, i + 1);
            default -> false;
        };
    }

    // The clauses before "run" move the source; "at <targets>" stands it at the (first) player.
    private static boolean execute(CommandSourceStack source, String[] w, int i) {
        while (i < w.length) {
            switch (w[i]) {
                case "positioned" -> {
                    source = source.withPosition(position(source, w, i + 1));
                    i += 4;
                }
                case "at" -> {
                    source = source.withPosition(source.getServer().getPlayerList().getPlayers().get(0).position());
                    i += 2;
                }
                case "run" -> {
                    return perform(source, w, i + 1);
                }
                default -> {
                    return false;
                }
            }
        }
        return false;
    }

    private static boolean time(MinecraftServer server, ServerLevel level, String how, String value) {
        var clock = level.dimensionType().defaultClock();
        if (clock.isEmpty()) return false;
        long ticks = switch (value) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> ticks(value);
        };
        if (how.equals("add")) ticks += server.clockManager().getTotalTicks(clock.get());
        else if (!how.equals("set")) return false;
        server.clockManager().setTotalTicks(clock.get(), ticks);
        return true;
    }

    private static boolean summon(CommandSourceStack source, String[] w, int i) {
        String id = w[i].replace("minecraft:", "");
        EntityType<?> type = null;
        for (EntityType<?> each : constants(EntityTypes.class, EntityType.class)) if (each.toString().equals(id)) type = each;
        if (type == null) return false;
        boolean placed = w.length >= i + 4;
        Vec3 at = placed ? position(source, w, i + 1) : source.getPosition();
        String data = String.join(" ", Arrays.copyOfRange(w, Math.min(w.length, i + (placed ? 4 : 1)), w.length));
        Matcher rotation = ROTATION.matcher(data);
        boolean turned = rotation.find();
        Entity entity = type.create(source.getLevel(), EntitySpawnReason.COMMAND);
        entity.snapTo(at.x, at.y, at.z, turned ? Float.parseFloat(rotation.group(1)) : 0,
                turned ? Float.parseFloat(rotation.group(2)) : 0);
        // Mobs here never get the spawn setup, such as random equipment, that the game runs when
        // summon is given no data.
        if (entity instanceof Mob mob && NO_AI.matcher(data).find()) mob.setNoAi(true);
        return source.getLevel().addFreshEntity(entity);
    }

    private static boolean effect(MinecraftServer server, String[] w, int i) {
        List<MobEffect> all = constants(MobEffects.class, MobEffect.class);
        List<MobEffect> named = w.length > i + 2
                ? all.stream().filter(e -> e.toString().equals(w[i + 2].replace("minecraft:", ""))).toList() : all;
        if (named.isEmpty() || w[i].equals("give") && w.length <= i + 2) return false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            switch (w[i]) {
                case "give" -> {
                    int seconds = w.length > i + 3 ? Integer.parseInt(w[i + 3]) : 30;
                    int amplifier = w.length > i + 4 ? Integer.parseInt(w[i + 4]) : 0;
                    boolean hidden = w.length > i + 5 && Boolean.parseBoolean(w[i + 5]);
                    player.addEffect(new MobEffectInstance(named.get(0), seconds * 20, amplifier, false, !hidden));
                }
                case "clear" -> named.forEach(player::removeEffect);
                default -> {
                    return false;
                }
            }
        }
        return true;
    }

    // Three coordinates from w[i]: absolute (whole numbers at the block's centre across) or ~ relative.
    private static Vec3 position(CommandSourceStack source, String[] w, int i) {
        Vec3 from = source.getPosition();
        return new Vec3(coordinate(w[i], from.x, true), coordinate(w[i + 1], from.y, false), coordinate(w[i + 2], from.z, true));
    }

    private static double coordinate(String s, double from, boolean centre) {
        // Local ^ coordinates fail to parse here, though the game accepts them.
        if (s.startsWith("~")) return from + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s) + (centre && !s.contains(".") ? 0.5 : 0);
    }

    // A time: ticks, or with a d (days), s (seconds) or t (ticks) suffix.
    private static long ticks(String s) {
        int unit = s.endsWith("d") ? 24000 : s.endsWith("s") ? 20 : 1;
        return (long) (Double.parseDouble(s.replaceAll("[dst]$", "")) * unit);
    }

    private static <T> List<T> constants(Class<?> holder, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Field field : holder.getFields()) {
            try {
                if (type.isInstance(field.get(null))) found.add(type.cast(field.get(null)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }
}
