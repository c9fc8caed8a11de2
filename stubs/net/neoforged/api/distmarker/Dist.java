/* Stand-in for the host: written from this project's calls. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
