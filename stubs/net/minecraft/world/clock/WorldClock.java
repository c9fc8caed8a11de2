/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.clock;

/** A clock of the world (the day clock), named by its holder. */
public record WorldClock(String name) {
}
