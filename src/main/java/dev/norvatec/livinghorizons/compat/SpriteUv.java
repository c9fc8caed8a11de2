package dev.norvatec.livinghorizons.compat;

import net.minecraft.class_1058;

/** Sprite UV lookups from a 0-1 fraction within the sprite. */
public final class SpriteUv {

    private SpriteUv() {
    }

    /**
     * {@code sprite.getU(fraction * 16)}.
     *
     * @param fraction the 0-1 fraction within the sprite's u range
     */
    public static float u(class_1058 atlasSprite, float fraction) {
        // The sprite lookup takes a 0-16 coordinate, so a fraction of 0.5 becomes 8.
        return atlasSprite.method_4580(fraction * 16.0f);
    }

    /** {@code sprite.getV(fraction * 16)}. */
    public static float v(class_1058 atlasSprite, float fraction) {
        return atlasSprite.method_4570(fraction * 16.0f);
    }
}
