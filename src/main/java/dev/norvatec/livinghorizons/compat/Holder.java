/*
 * Pairs a class_1959 value with the class_5321 key found for it in the level's registry access.
 * biome() reads the value at a position. findBiome hands a search around a position to the level's
 * biome source, wrapping each candidate through of() so the caller's predicate sees a full Holder.
 * When a position is found, it is read again through biome(). is(key) compares keys, and is(Tag)
 * compares the value's category.
 */
package dev.norvatec.livinghorizons.compat;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_5321;
import net.minecraft.class_5423;

import org.jspecify.annotations.Nullable;

/**
 * A value together with its registry key, as the mod reads it off a biome. The key is
 * nullable because the registry may not know the value.
 */
public final class Holder<T> {

    private final T value;
    /**
     * Null when method_29113 finds no key for the value; unwrapKey exposes this as an empty
     * Optional.
     */
    private final @Nullable class_5321<T> key;

    private Holder(T value, @Nullable class_5321<T> key) {
        this.value = value;
        this.key = key;
    }

    public static Holder<class_1959> biome(class_5423 level, class_2338 pos) {
        return of(level, ((class_4538) level).method_23753(pos));
    }

    private static Holder<class_1959> of(class_5423 level, class_1959 biome) {
        // Runs one registry lookup per call. Inside findBiome this happens for every candidate the
        // predicate tests.
        var key = level.method_30349().method_30530(class_2378.field_25114).method_29113(biome).orElse(null);
        return new Holder<>(biome, key);
    }

    public static @Nullable Pair<class_2338, Holder<class_1959>> findBiome(class_3218 level,
                                                                          Predicate<Holder<class_1959>> match,
                                                                          class_2338 pos,
                                                                          int radius, int step) {
        // The position, radius and step are passed straight through, with the level's field_9229
        // and a fixed true flag. The result is a position, or null when nothing matches.
        var found = level.method_14178().method_12129().method_12098().method_24385(
                pos.method_10263(), pos.method_10264(), pos.method_10260(), radius, step,
                biome -> match.test(of(level, biome)), level.field_9229, true);
        // The Holder returned is built again from the found position rather than reused from the
        // candidate that matched.
        return found == null ? null : Pair.of(found, biome(level, found));
    }

    public T value() {
        return value;
    }

    public boolean is(class_5321<T> key) {
        // Called on the argument, so a null stored key gives false instead of throwing.
        return key.equals(this.key);
    }

    public boolean is(BiomeTags.Tag tag) {
        // The instanceof check makes any non-class_1959 holder answer false. The category is
        // compared by reference.
        return value instanceof class_1959 && tag.category == ((class_1959) value).method_8688();
    }

    public Optional<class_5321<T>> unwrapKey() {
        return Optional.ofNullable(key);
    }
}
