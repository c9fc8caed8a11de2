/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
