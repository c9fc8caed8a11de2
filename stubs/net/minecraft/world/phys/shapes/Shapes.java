/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
