/* Stand-in for the host: written from this project's calls. */
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

/** Records each command it is handed, with its source; the stand-in has no command dispatcher. */
public class Commands {
    public record Performed(CommandSourceStack source, String command) {
    }

    public final List<Performed> performed = new ArrayList<>();

    /** Runs a command typed with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performed.add(new Performed(source, command.startsWith("/") ? command.substring(1) : command));
    }
}
