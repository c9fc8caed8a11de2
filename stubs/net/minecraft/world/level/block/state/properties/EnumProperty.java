/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Accepts any enum; the game requires StringRepresentable ones.
 */
public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private EnumProperty(String name, Class<E> type) {
        super(name, List.of(type.getEnumConstants()));
    }

    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type) {
        return new EnumProperty<>(name, type);
    }
}
