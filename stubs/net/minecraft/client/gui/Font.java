/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 px wide. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(Component text) {
        return width(text.toString());
    }

    private static int width(String text) {
        // Every character counts as 6 px here, whereas the real font measures each glyph, so real
        // widths and line breaks differ.
        return text.length() * CHAR_WIDTH;
    }

    /** Word-wraps the text into lines no wider than maxWidth; a single word wider than that keeps a line of its own. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.toString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
