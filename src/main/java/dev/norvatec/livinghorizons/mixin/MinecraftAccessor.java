/*
 * Mixin generates the getter for Minecraft's private timer field; callers cast the Minecraft
 * instance to this interface to read it.
 */
package dev.norvatec.livinghorizons.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Timer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftAccessor {

    @Accessor("timer")
    Timer livinghorizons$timer();
}
