/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

// A named state property and the values it may take.
public abstract class Property<T extends Comparable<T>> {
    /**
     * Equality is by identity here; the game compares name and value type.
     */
    private final String name;
    private final List<T> possibleValues;

    protected Property(String name, List<T> possibleValues) {
        this.name = name;
        this.possibleValues = List.copyOf(possibleValues);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return possibleValues;
    }

    @Override
    public String toString() {
        return name + possibleValues;
    }
}
