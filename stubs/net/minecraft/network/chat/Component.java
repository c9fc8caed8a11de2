/* Stand-in for the host: written from this project's calls. */
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** A translatable text: its key, arguments and formatting. With no translations loaded it reads as its key. */
public final class Component {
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

    @Override
    public String toString() {
        return key;
    }
}
