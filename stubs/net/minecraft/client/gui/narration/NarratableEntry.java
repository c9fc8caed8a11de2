/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
