/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final String id;
    private final Function<Level, T> factory;

    public EntityType(String id, Function<Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(level);
    }

    @Override
    public String toString() {
        return id;
    }
}
