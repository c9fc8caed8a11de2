/* Stand-in for the host: written from this project's calls. */
package net.minecraft.commands;

public class CommandSourceStack {
    private final boolean silent;

    public CommandSourceStack(boolean silent) {
        this.silent = silent;
    }

    /** The same source, with command feedback kept out of chat. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(true);
    }
}
