package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.compat.Vec3d;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.math.Mth;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.potion.Potion;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;
import net.minecraftforge.common.BiomeDictionary;

import org.lwjgl.opengl.GL11;

/**
 * Grey water textures tinted per biome, plus the underwater fog colour and distance,
 * all gated on the modern water config switch.
 */
public final class ModernWater {

    /** Default water tint (3F76E4). */
    private static final int DEFAULT_WATER = 0x3F76E4;
    /** Default underwater fog (050533). */
    private static final int DEFAULT_FOG = 0x050533;
    /** Swamp water (617B64). */
    private static final int SWAMP_WATER = 0x617B64;
    /** Swamp underwater fog (232317). */
    private static final int SWAMP_FOG = 0x232317;
    /** Frozen ocean and river water (3938C9). */
    private static final int FROZEN_WATER = 0x3938C9;
    /** Cold biome water (3D57D6). */
    private static final int COLD_WATER = 0x3D57D6;

    /** Water families a biome is classified into; UNKNOWN means not yet classified. */
    private static final byte UNKNOWN = 0, DEFAULT = 1, SWAMP = 2, FROZEN = 3, COLD = 4;

    /** Per biome id (its low byte), cached on first use. */
    private static final byte[] KINDS = new byte[256];

    /** Set while liquid geometry is emitted, so only that water gets the grey icon and
     *  biome tint. Per thread. */
    private static final ThreadLocal<boolean[]> DRAWING = ThreadLocal.withInitial(() -> new boolean[1]);

    private static ModernWaterSprite still;
    private static ModernWaterSprite flow;

    /** Ticks the camera has spent in water, capped at 600. */
    private static int ticksUnderWater;

    private ModernWater() {
    }

    public static boolean active() {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        return cfg.enabled && cfg.modernWater;
    }

    /** Registers the grey still and flowing water sprites. */
    public static void registerSprites(TextureMap map) {
        still = register(map, new ModernWaterSprite("livinghorizons:modern_water_still", "water_still", 176f));
        flow = register(map, new ModernWaterSprite("livinghorizons:modern_water_flow", "water_flow", 168f));
    }

    /** {@code setTextureEntry} returns false when the name was already taken; the sprite is
     *  then treated as unavailable and callers fall back. */
    private static ModernWaterSprite register(TextureMap map, ModernWaterSprite sprite) {
        return map.setTextureEntry(sprite.func_94215_i(), sprite) ? sprite : null;
    }

    /** Flags whether liquid geometry is being emitted on this thread. */
    public static void drawingLiquid(boolean drawing) {
        // A one-element array per thread lets the flag be set in place. Callers must clear it
        // after emitting liquid, or other blocks on this thread would keep getting grey water.
        DRAWING.get()[0] = drawing;
    }

    private static boolean drawingGrey() {
        // The fields are read into locals once, so the null and loaded checks apply to the same
        // pair of sprites.
        ModernWaterSprite s = still;
        ModernWaterSprite f = flow;
        return active() && s != null && f != null && s.loaded() && f.loaded() && DRAWING.get()[0];
    }

    /** Still water (top/bottom faces) vs flow (side faces). */
    public static IIcon icon(Block block, int side, IIcon vanilla) {
        if ((block != Blocks.field_150355_j && block != Blocks.field_150358_i) || !drawingGrey()) {
            return vanilla;
        }
        // Sides 0 and 1 are the bottom and top faces.
        return side == 0 || side == 1 ? still : flow;
    }

    /** Biome water colour for the grey water faces. */
    public static int blockTint(BiomeGenBase biome, int oldTint) {
        return drawingGrey() ? waterColor(biome, oldTint) : oldTint;
    }

    /** Biome water colour for surfaces drawn outside the liquid renderer. */
    public static int surfaceTint(BiomeGenBase biome) {
        int old = biome.getWaterColorMultiplier();
        return active() ? waterColor(biome, old) : old;
    }

    /** Swamp, frozen and cold biomes get fixed colours; the rest multiply their own tint
     *  with the default water colour. */
    private static int waterColor(BiomeGenBase biome, int oldTint) {
        return switch (kind(biome)) {
            case SWAMP -> SWAMP_WATER;
            case FROZEN -> FROZEN_WATER;
            case COLD -> COLD_WATER;
            default -> multiply(oldTint, DEFAULT_WATER);
        };
    }

    private static int fogColor(BiomeGenBase biome) {
        return kind(biome) == SWAMP ? SWAMP_FOG : DEFAULT_FOG;
    }

    private static byte kind(BiomeGenBase biome) {
        // Ids are masked to 0..255 to index KINDS.
        int id = biome.field_76756_M & 0xFF;
        byte kind = KINDS[id];
        // UNKNOWN is 0, so every slot of the new array starts unclassified. classify() never
        // returns UNKNOWN, so each slot is filled once.
        if (kind == UNKNOWN) {
            kind = classify(biome);
            KINDS[id] = kind;
        }
        return kind;
    }

    private static byte classify(BiomeGenBase biome) {
        if (biome == BiomeGenBase.field_76780_h
                || biome == BiomeGenBase.func_150568_d(BiomeGenBase.field_76780_h.field_76756_M + 128)) {
            return SWAMP;
        }

        if (biome == BiomeGenBase.field_76776_l || biome == BiomeGenBase.field_76777_m) {
            return FROZEN;
        }

        if (biome == BiomeGenBase.field_150584_S || biome == BiomeGenBase.field_150579_T
                || biome == BiomeGenBase.field_150577_O
                || biome == BiomeGenBase.func_150568_d(BiomeGenBase.field_150584_S.field_76756_M + 128)) {
            return COLD;
        }

        // Any other biome tagged SWAMP in the Forge biome dictionary also gets swamp water.
        return BiomeDictionary.isBiomeOfType(biome, BiomeDictionary.Type.SWAMP) ? SWAMP : DEFAULT;
    }

    /** Channel-wise multiply of two packed RGB colours. */
    private static int multiply(int a, int b) {
        // Channel product over 255 stays within 0..255. A white tint 0xFFFFFF gives exactly
        // 0x3F76E4, and a red of 0x80 times 0x3F gives 128*63/255 = 31.
        int r = ((a >> 16) & 0xFF) * ((b >> 16) & 0xFF) / 255;
        int g = ((a >> 8) & 0xFF) * ((b >> 8) & 0xFF) / 255;
        int bl = (a & 0xFF) * (b & 0xFF) / 255;
        return r << 16 | g << 8 | bl;
    }

    /** Submersion counter, advanced once per tick. */
    public static void tick(Minecraft mc) {
        if (mc.field_71441_e == null || mc.field_71451_h == null
                || Camera.get().getFluidInCamera() != Camera.FogType.WATER) {
            ticksUnderWater = 0;
        } else {
            // Capped at 600 because vision() reaches full clarity at 600 ticks.
            ticksUnderWater = Math.min(ticksUnderWater + 1, 600);
        }
    }

    /** Whether the camera is in water and the underwater look applies: not while exclusions
     *  are active or while the viewer has the {@code Potion.field_76440_q} effect. */
    public static boolean underWater(EntityLivingBase view) {
        return active() && view != null && !Exclusions.active()
                && Camera.get().getFluidInCamera() == Camera.FogType.WATER
                && !view.func_70644_a(Potion.field_76440_q);
    }

    /** Underwater clarity from 0 to 1: 60% over the first 100 ticks, the rest over the next
     *  500; respiration and water breathing raise the floor. */
    private static float vision(EntityLivingBase view) {
        float t = ticksUnderWater;
        // Worked values: t=50 gives 0.3, t=100 gives 0.6, t=350 gives 0.6+0.5*0.4 = 0.8, and t=600
        // gives 1.0.
        float vision = Mth.clamp(t / 100f, 0f, 1f) * 0.6f
                + (t < 100f ? 0f : Mth.clamp((t - 100f) / 500f, 0f, 1f)) * 0.4f;
        // Each enchantment level adds 0.2, so level 3 gives 0.6. The potion effect lifts the floor
        // to at least 0.6, and the floor never exceeds 1.
        float floor = EnchantmentHelper.func_77501_a(view) * 0.2f;
        if (view.func_70644_a(Potion.field_76427_o)) {
            floor = Math.max(floor, 0.6f);
        }
        return Math.max(vision, Math.min(floor, 1f));
    }

    /**
     * The underwater fog colour: the average of the biome fog colours on a 5x5 grid around
     * the camera, brightened toward its brightest channel reaching 1 as vision clears.
     */
    public static void fogColor(World level, EntityLivingBase view, float[] out) {
        Vec3d eye = Camera.get().position();
        int cx = Mth.floor(eye.x);
        int cz = Mth.floor(eye.z);
        int r = 0, g = 0, b = 0;
        // A step of 2 from -4 to 4 gives 5 positions per axis, so 25 samples. The divisor 6375 is
        // 25*255.
        for (int dz = -4; dz <= 4; dz += 2) {
            for (int dx = -4; dx <= 4; dx += 2) {
                int c = fogColor(level.func_72807_a(cx + dx, cz + dz));
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
        }

        // 25 samples of 0..255 each.
        float fr = r / 6375f, fg = g / 6375f, fb = b / 6375f;

        float vision = vision(view);
        // Skipped when any channel is 0, to avoid dividing by zero.
        if (fr > 0f && fg > 0f && fb > 0f) {
            float scale = Math.min(1f / fr, Math.min(1f / fg, 1f / fb));
            // k runs from 1 (no change) at vision 0 up to scale at full vision. For all-default
            // fog (5,5,51)/255, scale is 5, and full vision gives (25,25,255)/255.
            float k = 1f + (scale - 1f) * vision;
            fr *= k;
            fg *= k;
            fb *= k;
        }

        out[0] = fr;
        out[1] = fg;
        out[2] = fb;
    }

    /** Linear fog from just behind the camera out to at most 96 blocks, shortened by poor
     *  vision and further in swamps. */
    public static void setupFog(EntityLivingBase view) {
        // Vision is floored at 0.25, so the fog end is never under 24 blocks. A swamp shortens 96
        // to 81.6.
        float end = 96f * Math.max(0.25f, vision(view));
        Vec3d eye = Camera.get().position();
        if (kind(view.field_70170_p.func_72807_a(Mth.floor(eye.x), Mth.floor(eye.z))) == SWAMP) {
            end *= 0.85f;
        }
        GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
        // A negative start makes the fog begin behind the camera.
        GL11.glFogf(GL11.GL_FOG_START, -8f);
        GL11.glFogf(GL11.GL_FOG_END, end);
    }
}
