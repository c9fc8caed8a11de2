/*
 * Point of light with a caller-chosen color, size and lifetime. It switches to the second glint
 * frame for the middle of its life, its alpha follows a half sine over the lifetime, and it always
 * reports full-bright light.
 */
package dev.norvatec.livinghorizons.client.life;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;

/**
 * A short-lived point of light, drawn at full brightness so it reads as self-lit.
 */
final class GlintParticle extends LifeParticle {
    GlintParticle(ClientLevel level, double x, double y, double z,
                  AmbientLife.Kind kind, int rgb, float size, int maxAge) {
        // One-tick fades leave the shape of the glow to visibility.
        super(level, x, y, z, LifeSprites.GLINT[0], kind, 1, 1);
        quadSize = size;
        lifetime = maxAge;
        // Unpacks 0xRRGGBB into 0–1 channels, so 0xFF8000 gives 1.0, about 0.5 and 0.
        setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    @Override
    protected void update() {
        float t = (float) age / lifetime;
        // Frame 1 shows only while age over lifetime is strictly between 0.3 and 0.7.
        setSprite(LifeSprites.GLINT[t > 0.3f && t < 0.7f ? 1 : 0]);
    }

    @Override
    protected float visibility(float partialTick) {
        float t = Mth.clamp((age + partialTick) / lifetime, 0f, 1f);
        return Mth.sin(t * Mth.PI); // swells, then fades over the lifetime
    }

    @Override
    protected int computeLight() {
        return LightTexture.FULL_BRIGHT;
    }
}
