package dev.norvatec.livinghorizons.client.life;

import dev.norvatec.livinghorizons.client.ripple.Ripples;

import net.minecraft.client.multiplayer.ClientLevel;

/** A bubble on the water surface: grows through its frames, then pops with a ripple. */
final class BubbleParticle extends LifeParticle {
    private final double surface;
    private final int grow;

    BubbleParticle(ClientLevel level, double x, double surface, double z) {
        super(level, x, surface + 0.03, z, LifeSprites.BUBBLE[0], AmbientLife.Kind.BUBBLE, 1, 1);
        this.surface = surface;
        this.grow = 30 + random.nextInt(40);  // ticks before popping
        // Three extra ticks show the pop frame before removal.
        this.lifetime = grow + 3;
        this.quadSize = 0.08f + random.nextFloat() * 0.03f;
        this.baseAlpha = 0.85f;
        float tint = 0.9f + random.nextFloat() * 0.1f;
        setColor(0.74f * tint, 0.84f * tint, 0.64f * tint);
    }

    @Override
    protected void update() {
        if (age < grow) {
            // Growing: step through the growth frames and rise slightly above the surface.
            int frame = age * 3 / grow;
            setSprite(LifeSprites.BUBBLE[frame]);
            // Frame 0 sits 0.2 sizes above the surface, frame 2 sits 0.7.
            y = surface + quadSize * (0.2f + 0.25f * frame);
        } else if (age == grow) {
            setSprite(LifeSprites.BUBBLE[3]);
            // Enlarged once, only on the pop tick.
            quadSize *= 1.3f;
            Ripples.ring(level, x, surface, z, 0.3f);  // the pop rings the surface
        } else if (age > grow + 2) {
            // Removed at age grow + 3.
            remove();
        }
    }
}
