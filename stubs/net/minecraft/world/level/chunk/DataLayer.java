/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.chunk;

// One 16x16x16 section of light levels 0..15, two per byte.
public class DataLayer {
    private final byte[] data = new byte[2048];

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }

    public int get(int x, int y, int z) {
        int i = index(x, y, z);
        return data[i >> 1] >> ((i & 1) << 2) & 15;
    }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z);
        int shift = (i & 1) << 2;
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }
}
