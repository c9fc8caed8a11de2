/* Stand-in for the host: written from this project's calls. */
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
