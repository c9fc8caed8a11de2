/* Stand-in for the host: written from this project's calls. */
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A translatable text: its key, arguments and formatting, read through the lang files (a missing key reads as itself). */
public final class Component {
    /** %s, %1$s (1-based position) and %% in a translation. */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String key;
    private final List<Object> args;
    private final Set<ChatFormatting> styles;

    private Component(String key, List<Object> args, Set<ChatFormatting> styles) {
        this.key = key;
        this.args = args;
        this.styles = styles;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, List.of(args), EnumSet.noneOf(ChatFormatting.class));
    }

    public Component withStyle(ChatFormatting... formats) {
        Set<ChatFormatting> styles = EnumSet.noneOf(ChatFormatting.class);
        styles.addAll(this.styles);
        styles.addAll(List.of(formats));
        return new Component(key, args, styles);
    }

    /** The translated text with its arguments filled in (components translated too). */
    public String getString() {
        Matcher m = ARG.matcher(Language.getInstance().getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String text;
            if (m.group(2).equals("%")) {
                text = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument keeps its placeholder here, so "%2$s" with one argument stays
                // "%2$s"; the game instead shows the whole translation with no arguments filled
                // in.
                text = i < args.size() ? String.valueOf(args.get(i)) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        return m.appendTail(out).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
