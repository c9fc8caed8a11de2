package dev.norvatec.livinghorizons.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.norvatec.livinghorizons.client.LightTweaks;

import net.minecraft.util.Vec3;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Used with Angelica in place of the {@code RenderGlobal} cloud hooks: tints {@code World}'s cloud colour only while a
 * cloud pass is drawing, other callers keep the raw value.
 */
@Mixin(World.class)
abstract class WorldCloudMixin {

    /**
     * Listed as Angelica-only in the mixin plugin, so it never runs alongside CloudMixin's colour
     * hook.
     */
    @ModifyReturnValue(method = "getCloudColour", at = @At("RETURN"))
    private Vec3 livinghorizons$cloudColor(Vec3 color) {
        return LightTweaks.inCloudPass() ? LightTweaks.cloudTint(color) : color;
    }
}
