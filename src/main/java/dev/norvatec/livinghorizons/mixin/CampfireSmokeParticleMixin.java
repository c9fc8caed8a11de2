/*
 * Pushes campfire smoke sideways with the wind. At the start of every particle tick, smoke that is
 * above the motion-blocking surface has its horizontal velocity eased toward a fixed wind
 * direction. The wind strength comes from AmbientLife, optionally raised by a gust band, and the
 * whole effect is gated by config and exclusions.
 */
package dev.norvatec.livinghorizons.mixin;

import dev.norvatec.livinghorizons.client.Exclusions;
import dev.norvatec.livinghorizons.client.Gusts;
import dev.norvatec.livinghorizons.client.life.AmbientLife;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CampfireSmokeParticle.class)
abstract class CampfireSmokeParticleMixin extends Particle {
    /** How hard the particle is pushed toward the wind. */
    private static final double HORIZONS$DRIFT = 0.035;
    /** How quickly the particle's drift catches the wind. */
    private static final double HORIZONS$CATCH = 0.03;

    /**
     * Exists only to satisfy Particle's constructor; Mixin does not call a mixin class's
     * constructor.
     */
    private CampfireSmokeParticleMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void horizons$drift(CallbackInfo ci) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Smoke below the motion-blocking surface stays sheltered from the wind
        if (!cfg.smokeWind || Exclusions.active() || y < level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z))) {
            return;
        }
        // The gust band is sampled at the particle's position and at scaled game time, and it is
        // zero when gusts are off, so the speed falls back to the base wind.
        float band = cfg.windGusts ? Gusts.band(this.x, this.z, level.getGameTime() * 0.05F) : 0.0F;
        double speed = HORIZONS$DRIFT * AmbientLife.wind(level) * (1.0 + band);
        // The target velocity is the direction (0.88, 0.47), which is nearly unit length, times
        // speed. Each tick closes 3% of the gap. Example: with wind 1 and band 0, the target x
        // velocity is about 0.0308, so an xd of 0 becomes about 0.00092 after one tick.
        xd += (0.88F * speed - xd) * HORIZONS$CATCH;
        zd += (0.47F * speed - zd) * HORIZONS$CATCH;
    }
}
