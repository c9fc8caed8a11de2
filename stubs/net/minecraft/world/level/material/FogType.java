/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.material;

public enum FogType {
    WATER,
    LAVA,
    NONE
}
