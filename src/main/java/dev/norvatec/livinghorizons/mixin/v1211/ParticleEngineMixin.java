package dev.norvatec.livinghorizons.mixin.v1211;

import com.google.common.collect.ImmutableList;

import dev.norvatec.livinghorizons.client.particle.FaintParticles;

import java.util.List;

import net.minecraft.class_3999;
import net.minecraft.class_702;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Inserts the {@link FaintParticles} render pass into the particle engine's render loop by
 * replacing the list of render types it iterates.
 */
@Mixin(class_702.class)
abstract class ParticleEngineMixin {
    @Shadow @Final private static List<class_3999> field_17820;

    /** The pass order, built once on first use. */
    private static List<class_3999> horizons$order;

    /**
     * Only the static list read inside method_3049 is swapped; with require = 0, an unmatched
     * target keeps the vanilla order and the faint pass is never drawn.
     */
    @Redirect(method = "method_3049",
            at = @At(value = "FIELD",
                     target = "Lnet/minecraft/class_702;field_17820:Ljava/util/List;",
                     opcode = Opcodes.GETSTATIC),
            require = 0)
    private List<class_3999> horizons$withFaint() {
        // Built once and cached, so the order is fixed to the list's contents at first use.
        if (horizons$order == null) {
            var builder = ImmutableList.<class_3999>builder();
            for (var type : field_17820) {
                builder.add(type);
                // If that type is not in the list, the faint pass never appears in the order.
                if (type == class_3999.field_17829) builder.add(FaintParticles.TYPE); // right after this type
            }
            horizons$order = builder.build();
        }
        return horizons$order;
    }
}
