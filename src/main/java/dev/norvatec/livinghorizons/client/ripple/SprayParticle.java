package dev.norvatec.livinghorizons.client.ripple;

import dev.norvatec.livinghorizons.client.particle.ModQuadParticle;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.tags.FluidTags;

/**
 * One spray droplet, tinted slightly towards the water color, thrown up and pulled down again. Removed when it falls back
 * into water or a solid block.
 */
public final class SprayParticle extends ModQuadParticle {
    /** Caps the number of spray droplets alive at once. */
    private static final ParticleLimit LIMIT = new ParticleLimit(800);
    /**
     * Reused every tick so the collision check allocates nothing.
     */
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private int light;

    SprayParticle(ClientLevel level, double x, double y, double z,
                  double xd, double yd, double zd, TextureAtlasSprite sprite, int tint) {
        super(level, x, y, z, sprite);
        // Movement and gravity are applied by hand in tick(), so the built-in ones are turned off.
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // 16..23 ticks.
        this.lifetime = 16 + this.random.nextInt(8);
        this.quadSize = 0.03125f; // 1/32 of a block
        // Mostly white, with a little of the water color.
        this.rCol = 0.88f + 0.12f * (tint >> 16 & 0xFF) / 255f;
        this.gCol = 0.88f + 0.12f * (tint >> 8 & 0xFF) / 255f;
        this.bCol = 0.88f + 0.12f * (tint & 0xFF) / 255f;
        // Light is fixed at spawn.
        this.light = defaultLight();
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment: the droplet is removed on the tick its age reaches lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // 0.035 of gravity per tick, with 4% horizontal damping applied after the move.
        this.yd -= 0.035;
        this.setPos(this.x + this.xd, this.y + this.yd, this.z + this.zd);
        this.xd *= 0.96;
        this.zd *= 0.96;
        // While falling, vanish on hitting water or a solid block
        if (this.yd < 0.0) {
            this.pos.set(x, y, z);
            if (this.level.getFluidState(this.pos).is(FluidTags.WATER)
                    || !this.level.getBlockState(this.pos).getCollisionShape(this.level, this.pos).isEmpty()) {
                this.remove();
            }
        }
    }

    @Override
    protected int lightCoords(float partialTick) {
        return this.light;
    }

    @Override
    protected RenderLayer layer() {
        return RenderLayer.OPAQUE;
    }

    /**
     * LIMIT is static, so the 800 cap covers all spray droplets together.
     */
    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.of(LIMIT);
    }
}
