/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
        TOP
    }
}
