/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

/** Which teleport coordinates are relative; the mod only ever passes the empty set. */
public enum Relative {
}
