/* Stand-in for the host: written from this project's calls. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
