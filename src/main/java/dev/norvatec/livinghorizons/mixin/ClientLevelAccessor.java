/*
 * Mixin accessor that exposes ClientLevel's private skyFlashTime; cast a ClientLevel to this
 * interface and call horizons$skyFlashTime.
 */
package dev.norvatec.livinghorizons.mixin;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the level's lightning sky-flash clock. */
@Mixin(ClientLevel.class)
public interface ClientLevelAccessor {
    @Accessor("skyFlashTime")
    int horizons$skyFlashTime();
}
