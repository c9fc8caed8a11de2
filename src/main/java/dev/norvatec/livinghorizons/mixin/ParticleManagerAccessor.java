/*
 * Gives other code access to ParticleManager's fxLayers, a two-level array of particle deques.
 */
package dev.norvatec.livinghorizons.mixin;

import java.util.ArrayDeque;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ParticleManager.class)
public interface ParticleManagerAccessor {

    @Accessor("fxLayers")
    ArrayDeque<Particle>[][] livinghorizons$layers();
}
