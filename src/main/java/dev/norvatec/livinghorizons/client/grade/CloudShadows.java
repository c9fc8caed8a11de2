package dev.norvatec.livinghorizons.client.grade;

import com.mojang.blaze3d.platform.NativeImage;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.InputStream;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Drives ShadowVolume's cloud-shadow mask: which cells are shadowed and where in the texture the camera sits. */
public final class CloudShadows {
    /** The mask's edge in cells. */
    private static final int CELLS = 256;

    /**
     * One bit per cell: 256 * 256 / 32 = 2048 ints. Cell i = y * 256 + x lives in bit (i & 31) of
     * word i >> 5.
     */
    private static final int[] MASK = new int[CELLS * CELLS / 32];
    /**
     * load() sets this before reading, so a failed read is not retried every frame. The mask then
     * stays empty, any stays false, and the shadows stay off.
     */
    private static boolean loaded;
    private static boolean any;
    /** Whether non-zero cloud parameters are currently written — lets off() skip rewriting them. */
    private static boolean shown;
    public static int rendererTicks;
    // Cloud state recorded by prepared() for the frame about to be rendered.
    private static float preparedBottom = Float.NaN;
    private static float preparedClock;
    /**
     * Starts far enough back that update() treats the state as stale until prepared() has run. On
     * the first update, 1 - (-10) = 11 > 2.
     */
    private static long preparedFrame = -10L;
    private static long frame;

    private CloudShadows() {
    }

    /** Records the cloud state for the frame about to be rendered; the clock wraps every 102400 ticks. */
    public static void prepared(float bottom, long gameTime, float partialTick) {
        preparedBottom = bottom;
        // The modulo keeps the float clock small enough to stay precise. For example, gameTime
        // 102405 with partialTick 0.5 gives 5.5.
        preparedClock = gameTime % 102400L + partialTick;
        preparedFrame = frame;
    }

    /** Writes this frame's cloud parameters and returns the strength they are drawn at (0 when off). */
    static float update(Minecraft mc, ClientLevel level, Vec3 eye, float strength, float partialTick) {
        // The frame counter advances before the staleness check. If prepared() ran after update 5,
        // update 6 sees 6 - 5 = 1. If update 8 runs with no new prepared(), it sees 3 and turns
        // the shadows off.
        frame++;
        if (!loaded) {
            load(mc);
        }
        // Prepared state older than two frames is stale; turn the shadows off.
        if (frame - preparedFrame > 2) {
            return off();
        }
        float bottom = preparedBottom;
        float clock = preparedClock;
        if (!any || strength <= 0.0F || Float.isNaN(bottom) || mc.options.cloudStatus().get() == CloudStatus.OFF) {
            return off();
        }
        int bx = Mth.floor(eye.x);
        int by = Mth.floor(eye.y);
        int bz = Mth.floor(eye.z);
        // Cloud-texture coordinates under the camera, including the drift along x; one cell spans 12 blocks.
        double cloudX = (bx + clock * 0.030000001F) / 12.0;
        double cloudZ = (bz + 3.96F) / 12.0;
        int cellX = Mth.floor(cloudX);
        int cellZ = Mth.floor(cloudZ);
        // The clamp keeps (above + 512) / 1024 inside (0, 1): -511 maps to 1/1024 and 511 maps to
        // 1023/1024.
        float above = Mth.clamp(bottom - by, -511.0F, 511.0F);
        ShadowVolume.writeClouds(MASK,
                word(Math.floorMod(cellX, CELLS) / (float) CELLS, (float) (cloudX - cellX)),
                word(Math.floorMod(cellZ, CELLS) / (float) CELLS, (float) (cloudZ - cellZ)),
                word((above + 512.0F) / 1024.0F, strength));
        shown = true;
        return strength;
    }

    /**
     * Fade factor for the cloud tops as seen by the camera: 1 at or below the top of the cloud layer, falling
     * smoothly to 0 once the camera is 16 blocks above it.
     */
    public static float topFadeSeen(float cloudHeight) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 1.0F;
        }
        float bottom = preparedBottom;
        if (Float.isNaN(bottom)) {
            return 1.0F;
        }
        float above = (float) (mc.gameRenderer.mainCamera().position().y - (bottom + cloudHeight));
        float t = Mth.clamp(above / 16.0F, 0.0F, 1.0F);
        // This is the smoothstep curve. At 8 blocks above, t = 0.5 and the fade is 1 - 0.25 * 2 =
        // 0.5.
        return 1.0F - t * t * (3.0F - 2.0F * t);
    }

    private static float off() {
        if (shown) {
            shown = false;
            // Zeros are written only once per switch-off; repeated off() calls skip the write.
            ShadowVolume.writeClouds(MASK, 0, 0, 0);
        }
        return 0.0F;
    }

    /** Packs two 0..1 values as 16-bit fixed point: high bytes in the low half, low bytes in the high half. */
    private static int word(float u, float v) {
        int x = Math.round(Mth.clamp(u, 0.0F, 1.0F) * 65535.0F);
        int y = Math.round(Mth.clamp(v, 0.0F, 1.0F) * 65535.0F);
        // For u = 1 and v = 0, x = 65535 and y = 0, which packs to 0x00FF00FF.
        return (x >> 8) | ((y >> 8) << 8) | ((x & 0xFF) << 16) | ((y & 0xFF) << 24);
    }

    private static void load(Minecraft mc) {
        loaded = true;
        Identifier id = Identifier.withDefaultNamespace("textures/environment/clouds.png");
        try (InputStream in = mc.getResourceManager().getResourceOrThrow(id).open();
             NativeImage image = NativeImage.read(in)) {
            // Images larger than 256 are cropped; cells beyond a smaller image stay clear.
            int w = Math.min(CELLS, image.getWidth());
            int h = Math.min(CELLS, image.getHeight());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int pixel = image.getPixel(x, y);
                    // Any pixel with an alpha of at least 10 counts as cloud.
                    if (pixel >>> 24 >= 10) {
                        int i = y * CELLS + x;
                        MASK[i >> 5] |= 1 << (i & 31);
                        any = true;
                    }
                }
            }
        } catch (Exception e) {
            LivingHorizons.LOGGER.warn("Living Horizons: could not read the cloud texture for cloud shadows", e);
        }
    }
}
