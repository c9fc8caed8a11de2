/* Stand-in for the host: written from this project's calls. */
package net.minecraft.util;

/** One line of already laid-out text. */
public record FormattedCharSequence(String text) {
}
