/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name, T defaultValue) {
}
