package dev.norvatec.livinghorizons.mixin.v1192;

import java.util.stream.Stream;

import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Registers our particle textures onto the vanilla particle atlas.
//
// When the atlas being stitched is the particle atlas, every .png under
// textures/particle in our namespace is added as a sprite alongside the
// sprites that are already requested. Those sprite ids are then resolved
// back to their files under textures/particle/.
@Mixin(class_1059.class)
abstract class TextureAtlasMixin {

    /**
     * The trailing slash is counted by the substring below.
     */
    private static final String PARTICLE_DIR = "textures/particle/";

    @Shadow
    public abstract class_2960 method_24106();

    @ModifyVariable(method = "method_18163", at = @At("HEAD"), argsOnly = true)
    private Stream<class_2960> horizons$addParticles(Stream<class_2960> sprites) {
        // Every other atlas gets its sprite stream back untouched.
        if (!class_1059.field_17898.equals(method_24106())) return sprites;

        class_3300 resources = class_310.method_1551().method_1478();
        Stream<class_2960> files = resources
                .method_14488("textures/particle", id -> id.method_12832().endsWith(".png"))
                .keySet()
                .stream();

        // Strips the directory prefix and the .png suffix to form the sprite id, so
        // livinghorizons:textures/particle/spark.png becomes livinghorizons:spark. This assumes
        // every listed path starts with PARTICLE_DIR.
        Stream<class_2960> own = files
                .filter(id -> id.method_12836().equals("livinghorizons"))
                .map(id -> new class_2960(
                        id.method_12836(),
                        id.method_12832().substring(PARTICLE_DIR.length(),
                                id.method_12832().length() - ".png".length())));

        return Stream.concat(sprites, own);
    }

    @Inject(method = "method_4603", at = @At("HEAD"), cancellable = true)
    private void horizons$particleFile(class_2960 sprite, CallbackInfoReturnable<class_2960> cir) {
        if (sprite.method_12836().equals("livinghorizons")
                && class_1059.field_17898.equals(method_24106())) {
            // This must stay the exact inverse of the mapping above. livinghorizons:spark resolves
            // back to textures/particle/spark.png, and the original lookup is skipped only for our
            // namespace on this atlas.
            cir.setReturnValue(new class_2960(sprite.method_12836(),
                    PARTICLE_DIR + sprite.method_12832() + ".png"));
        }
    }
}
