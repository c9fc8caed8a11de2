/*
 * Named biome predicates, each holding one class_1959.class_1961 constant. Holder.is(Tag) matches
 * a value when its method_8688 result is that same constant, compared by reference.
 */
package dev.norvatec.livinghorizons.compat;

import net.minecraft.class_1959;

/**
 * The biome-category predicates used by the living-world queries. Each tag maps onto the
 * matching broad biome category.
 */
public final class BiomeTags {

    /**
     * The IS_ and HAS_ tags are built the same way, so every one of them matches by category
     * alone.
     */
    public static final Tag IS_BADLANDS = new Tag(class_1959.class_1961.field_9354);
    public static final Tag IS_BEACH = new Tag(class_1959.class_1961.field_9363);
    public static final Tag IS_FOREST = new Tag(class_1959.class_1961.field_9370);
    public static final Tag IS_JUNGLE = new Tag(class_1959.class_1961.field_9358);
    public static final Tag IS_OCEAN = new Tag(class_1959.class_1961.field_9367);
    public static final Tag IS_RIVER = new Tag(class_1959.class_1961.field_9369);
    public static final Tag IS_SAVANNA = new Tag(class_1959.class_1961.field_9356);
    public static final Tag IS_TAIGA = new Tag(class_1959.class_1961.field_9361);
    public static final Tag HAS_DESERT_PYRAMID = new Tag(class_1959.class_1961.field_9368);
    public static final Tag HAS_IGLOO = new Tag(class_1959.class_1961.field_9362);
    public static final Tag HAS_SWAMP_HUT = new Tag(class_1959.class_1961.field_9364);
    public static final Tag HAS_VILLAGE_PLAINS = new Tag(class_1959.class_1961.field_9355);

    /**
     * No instances; only the constants above are used.
     */
    private BiomeTags() {
    }

    /** A blanket-category stand-in for a biome tag. */
    public static final class Tag {
        /**
         * Read directly by Holder.is(Tag) through package access, so the two classes must stay in
         * the same package.
         */
        final class_1959.class_1961 category;

        /**
         * Package-private, so tags can be created only inside this package.
         */
        Tag(class_1959.class_1961 category) {
            this.category = category;
        }
    }
}
