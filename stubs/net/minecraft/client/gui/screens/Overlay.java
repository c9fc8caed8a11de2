/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui.screens;

/** Something shown over everything else, such as the resource reload progress. */
public abstract class Overlay {
}
