/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/** Campfire smoke: rises slowly, wobbles a little and fades out at the end of its life. */
public class CampfireSmokeParticle extends SingleQuadParticle {
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("big_smoke_0");

    public CampfireSmokeParticle(ClientLevel level, double x, double y, double z) {
        this(level, x, y, z, 0.0, 0.07, 0.0);
    }

    public CampfireSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES).getSprite(SPRITE));
        setSize(0.25F, 0.25F);
        this.quadSize *= 3.0F;
        this.lifetime = random.nextInt(50) + 80 + 200;
        this.gravity = 3.0E-6F;
        this.alpha = 0.95F;
        this.xd = xd;
        this.yd = yd + random.nextFloat() / 500.0F;
        this.zd = zd;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ < lifetime && alpha > 0.0F) {
            xd += random.nextFloat() / 5000.0F * (random.nextFloat() < 0.5F ? 1 : -1);
            zd += random.nextFloat() / 5000.0F * (random.nextFloat() < 0.5F ? 1 : -1);
            yd -= gravity;
            setPos(x + xd, y + yd, z + zd);
            if (age >= lifetime - 60 && alpha > 0.01F) alpha -= 0.015F;
        } else {
            remove();
        }
    }
}
