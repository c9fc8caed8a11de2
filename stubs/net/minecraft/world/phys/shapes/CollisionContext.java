/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.phys.shapes;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    private CollisionContext() {
    }

    public static CollisionContext empty() {
        return EMPTY;
    }
}
