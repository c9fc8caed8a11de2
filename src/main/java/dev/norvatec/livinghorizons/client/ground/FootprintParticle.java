/*
 * A footprint that lies flat on the ground and stays in place, turned to face the walker's
 * direction. Each tick it ages, and it ages three times as fast where rain falls on it. It is
 * removed at the end of its lifetime, when footprints or the mod are switched off in the config,
 * or when a check every 20 ticks finds that the block under it is no longer the state it was
 * printed on. Its light is sampled when it is created and again at each of those checks, and its
 * alpha fades out over the second half of its life.
 */
package dev.norvatec.livinghorizons.client.ground;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

final class FootprintParticle extends ModQuadParticle {
    /**
     * One limit instance is shared by all footprints, so at most 500 of them exist at once.
     */
    private static final ParticleLimit LIMIT = new ParticleLimit(500);

    private final Quaternionf rotation;
    private final float baseAlpha;
    private final BlockState ground;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private int light = LightTexture.FULL_BRIGHT;

    FootprintParticle(ClientLevel level, double x, double y, double z, float dirX, float dirZ, float quadSize, TextureAtlasSprite sprite, float r, float g, float b, float alpha, int lifetime, BlockState ground) {
        // The 0.004 lift puts the quad just above the block's top face instead of in the same
        // plane.
        super(level, x, y + 0.004, z, sprite);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.zd = 0.0;
        this.yd = 0.0;
        this.xd = 0.0;
        this.lifetime = lifetime;
        this.quadSize = quadSize;
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
        this.baseAlpha = alpha;
        this.ground = ground;
        // The X turn lays the quad flat, and the Z turn points it along the walk. For example,
        // dirX=1 and dirZ=0 give an angle of 0, while dirX=0 and dirZ=1 give atan2(-1, 0) = -π/2.
        this.rotation = new Quaternionf().rotationX(-Mth.HALF_PI).rotateZ((float) Mth.atan2(-dirZ, dirX));
        setSize(0.3F, 0.01F);
        updateLight();
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // Rain is tested one block above the print. A 1600-tick snow print lasts about 534 ticks
        // in rain.
        age += level.isRainingAt(pos.set(x, y + 1, z)) ? 3 : 1;
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // The config is read again on every tick, so switching footprints off removes prints that
        // already exist.
        if (age >= lifetime || !cfg.footprints || !cfg.enabled) {
            remove();
        } else if (age % 20 == 0) {
            pos.set(x, y - 0.02, z);
            // The state is compared by identity with the one captured at spawn, so any change,
            // such as a different snow layer count, removes the print.
            if (level.getBlockState(pos) != ground) {
                remove();
            } else {
                updateLight();
            }
        }
    }

    private void updateLight() {
        pos.set(x, y + 0.2, z);
        // Light is sampled 0.2 above the print, and full brightness is used when that chunk isn't
        // loaded.
        light = level.hasChunkAt(pos) ? LightCoordsUtil.getLightCoords(level, pos) : LightTexture.FULL_BRIGHT;
    }

    @Override
    protected void draw(Sink sink, Camera camera, float partialTicks) {
        float life = (age + partialTicks) / lifetime;
        // Alpha stays at full strength for the first half of the life and then falls linearly to
        // zero. With baseAlpha 0.6 and life 0.75 the result is 0.6 × 0.5 = 0.3.
        alpha = baseAlpha * (1.0F - Mth.clamp((life - 0.5F) / 0.5F, 0.0F, 1.0F));
        // Faint prints are not drawn. With a base of 0.6, drawing stops once life passes about
        // 0.91.
        if (alpha >= 0.11F) {
            drawQuad(sink, camera, rotation, partialTicks);
        }
    }

    @Override
    protected int lightCoords(float partialTicks) {
        return light;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.TRANSLUCENT;
    }

    @Override
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
