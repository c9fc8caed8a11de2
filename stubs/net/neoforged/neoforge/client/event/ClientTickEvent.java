/* Stand-in for the host: written from this project's calls. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Only Post here; NeoForge also has Pre.
 */
public abstract class ClientTickEvent extends Event {
    /** Posted at the end of every client tick. */
    public static class Post extends ClientTickEvent {
    }
}
