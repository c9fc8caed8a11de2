/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public class EntityTypes {
    public static final EntityType<Mob> COW = new EntityType<>("cow", level -> new Mob(level, 0.9f, 1.4f));
    public static final EntityType<Mob> WOLF = new EntityType<>("wolf", level -> new Mob(level, 0.6f, 0.85f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            new EntityType<>("lightning_bolt", level -> new LightningBolt(level, 0.0f, 0.0f));
    public static final EntityType<AbstractBoat> OAK_BOAT =
            new EntityType<>("oak_boat", level -> new AbstractBoat(level, 1.375f, 0.5625f));
}
