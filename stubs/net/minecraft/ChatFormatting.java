/* Stand-in for the host: written from this project's calls. */
package net.minecraft;

public enum ChatFormatting {
    /**
     * The game has many more formats and colours.
     */
    DARK_GRAY,
    BOLD,
    UNDERLINE
}
