/* Stand-in for the host: written from this project's calls. */
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: the server, in its overworld, at a position, with or without feedback in chat. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Vec3 position;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Vec3 position, boolean silent) {
        this.server = server;
        this.position = position;
        this.silent = silent;
    }

    /** The same source, with command feedback kept out of chat. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, position, true);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(server, position, silent);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        // Always the overworld here; the game's source carries its own level, which execute can
        // change.
        return server.overworld();
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean isSilent() {
        return silent;
    }
}
