/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public class EntityTypes {
    public static final EntityType<Mob> COW = new EntityType<>("cow", level -> new Mob(level, 0.9f, 1.4f));
    public static final EntityType<Mob> WOLF = new EntityType<>("wolf", level -> new Mob(level, 0.6f, 0.85f));
    // Summoned by the dev tours' commands.
    public static final EntityType<Mob> VILLAGER = new EntityType<>("villager", level -> new Mob(level, 0.6f, 1.95f));
    public static final EntityType<Mob> CHICKEN = new EntityType<>("chicken", level -> new Mob(level, 0.4f, 0.7f));
    public static final EntityType<LivingEntity> ARMOR_STAND =
            new EntityType<>("armor_stand", level -> new LivingEntity(level, 0.5f, 1.975f));
    public static final EntityType<Entity> ITEM = new EntityType<>("item", level -> new Entity(level, 0.25f, 0.25f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            new EntityType<>("lightning_bolt", level -> new LightningBolt(level, 0.0f, 0.0f));
    public static final EntityType<AbstractBoat> OAK_BOAT =
            new EntityType<>("oak_boat", level -> new AbstractBoat(level, 1.375f, 0.5625f));
}
