/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;
    private final Vec3 location;

    public HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HitResult[" + type + " at " + location.x + ", " + location.y + ", " + location.z + "]";
    }

    public enum Type {
        MISS,
        BLOCK
    }
}
