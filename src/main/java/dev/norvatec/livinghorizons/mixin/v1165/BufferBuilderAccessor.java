package dev.norvatec.livinghorizons.mixin.v1165;

import java.nio.ByteBuffer;

import net.minecraft.class_287;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The in-progress batch of a buffer builder: the raw buffer, where the current batch
 * starts, and how many vertices it holds.
 */
@Mixin(class_287.class)
public interface BufferBuilderAccessor {

    /**
     * The string must be the field's runtime name in class_287 for the accessor to bind.
     */
    @Accessor("field_1555")
    ByteBuffer horizons$buffer();

    @Accessor("field_20776")
    int horizons$start();

    /**
     * A count of vertices in the current batch, not a byte count.
     */
    @Accessor("field_1554")
    int horizons$vertices();
}
