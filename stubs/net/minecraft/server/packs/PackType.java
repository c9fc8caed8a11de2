/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
