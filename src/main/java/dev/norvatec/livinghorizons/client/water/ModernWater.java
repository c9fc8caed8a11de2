package dev.norvatec.livinghorizons.client.water;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Biomes;
import net.minecraft.init.MobEffects;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.lwjgl.opengl.GLContext;

/**
 * Modern water: grey water textures tinted per biome through the vertex colour,
 * and an underwater fog coloured by the surrounding biomes that clears the
 * longer the viewer stays submerged.
 */
public final class ModernWater {

    private static final int DEFAULT_WATER = 0x3F76E4;
    private static final int DEFAULT_FOG = 0x050533;
    private static final int SWAMP_WATER = 0x617B64;
    private static final int SWAMP_FOG = 0x232317;
    private static final int FROZEN_WATER = 0x3938C9;
    private static final int COLD_WATER = 0x3D57D6;

    /**
     * Caches indexed by biome id 0 to 255. Zero means not computed yet, and a computed entry
     * carries 0xFF alpha bits, so a black colour still counts as cached.
     */
    private static final int[] WATER = new int[256];
    private static final int[] FOG = new int[256];
    /**
     * Ticks spent submerged in a row, capped at 600. It is reset to 0 on leaving water.
     */
    private static int ticksUnder;
    /** Fog colours of the current and previous tick, interpolated per frame so the fog colour glides. */
    private static final float[] FOG_NOW = {0.02F, 0.02F, 0.2F};
    private static final float[] FOG_BEFORE = {0.02F, 0.02F, 0.2F};
    private static final float[] FOG_OUT = new float[3];
    /**
     * Set by tick when at least five of the nine fog samples are swamp fog.
     */
    private static boolean closerFog;

    @Nullable
    private static ModernWaterSprite still;
    @Nullable
    private static ModernWaterSprite flow;
    @Nullable
    private static ModernWaterSprite overlay;
    /** Still and flow sprites handed to the water model. */
    private static final TextureAtlasSprite[] SPRITES = new TextureAtlasSprite[2];

    private ModernWater() {
    }

    public static boolean active() {
        LivingHorizonsConfig c = LivingHorizonsConfig.get();
        return c.enabled && c.modernWater;
    }

    // Textures.

    @SubscribeEvent
    public static void onStitch(TextureStitchEvent.Pre event) {
        TextureMap map = event.getMap();
        // Only the block atlas gets the grey sprites; other texture maps are ignored.
        if (map != Minecraft.func_71410_x().func_147117_R()) {
            return;
        }
        // The mipmap level count plus one for the base image; for example, 4 mipmap levels gives 5
        // levels to build.
        int levels = map.getMipmapLevels() + 1;
        still = new ModernWaterSprite("livinghorizons:blocks/modern_water_still", "water_still",
                177.0F, levels);
        flow = new ModernWaterSprite("livinghorizons:blocks/modern_water_flow", "water_flow",
                169.0F, levels);
        overlay = new ModernWaterSprite("livinghorizons:blocks/modern_water_overlay", "water_overlay",
                177.0F, levels);
        map.setTextureEntry(still);
        map.setTextureEntry(flow);
        map.setTextureEntry(overlay);
        // Cleared on every stitch so biome colours are recomputed after a resource reload.
        Arrays.fill(WATER, 0);
        Arrays.fill(FOG, 0);
    }

    @SubscribeEvent
    public static void onStitched(TextureStitchEvent.Post event) {
        if (event.getMap() == Minecraft.func_71410_x().func_147117_R()) {
            SPRITES[0] = still;
            SPRITES[1] = flow;
        }
    }

    public static boolean greySprites() {
        ModernWaterSprite s = still;
        ModernWaterSprite f = flow;
        // Needs both loaded flags, so a failed grey load falls back to the vanilla sprites.
        return active() && s != null && f != null && s.loaded && f.loaded;
    }

    /** Still and flow, falling back to whatever the model asked for if our pair is not ready. */
    public static TextureAtlasSprite[] waterSprites(TextureAtlasSprite[] vanilla) {
        return greySprites() ? SPRITES : vanilla;
    }

    public static TextureAtlasSprite overlaySprite(TextureAtlasSprite vanilla) {
        ModernWaterSprite o = overlay;
        return greySprites() && o != null && o.loaded ? o : vanilla;
    }

    // Colour.

    /** The 3x3 mean used for the vertex colour. */
    public static int waterColorAtPos(IBlockAccess level, BlockPos pos) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int r = 0;
        int g = 0;
        int b = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                int c = waterColor(level.func_180494_b(at.func_181079_c(pos.func_177958_n() + dx, pos.func_177956_o(),
                        pos.func_177952_p() + dz)));
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
        }
        // Each channel sum is at most 9 * 255 = 2295, and the division truncates. For example, a
        // red sum of 2000 gives 222.
        return (r / 9 << 16) | (g / 9 << 8) | (b / 9);
    }

    public static int waterColor(Biome biome) {
        int id = Biome.func_185362_a(biome);
        // Ids outside the cache range are computed on every call and never stored.
        if (id < 0 || id >= WATER.length) {
            return computeWater(biome);
        }
        int c = WATER[id];
        if (c == 0) {
            // The alpha bits mark the entry as computed, even for black.
            c = 0xFF000000 | computeWater(biome);
            WATER[id] = c;
        }
        return c & 0xFFFFFF;
    }

    /** The underwater fog colour of a biome, cached by biome id. */
    public static int fogColor(Biome biome) {
        int id = Biome.func_185362_a(biome);
        if (id < 0 || id >= FOG.length) {
            return computeFog(biome);
        }
        int c = FOG[id];
        if (c == 0) {
            c = 0xFF000000 | computeFog(biome);
            FOG[id] = c;
        }
        return c & 0xFFFFFF;
    }

    private static int computeWater(Biome biome) {
        if (biome == Biomes.field_76780_h || biome == Biomes.field_150599_m) {
            return SWAMP_WATER;
        }
        if (biome == Biomes.field_76776_l || biome == Biomes.field_76777_m) {
            return FROZEN_WATER;
        }
        if (biome == Biomes.field_150584_S || biome == Biomes.field_150579_T || biome == Biomes.field_185431_ac
                || biome == Biomes.field_150577_O) {
            return COLD_WATER;
        }
        ResourceLocation name = biome.getRegistryName();
        // Vanilla biomes not matched above get DEFAULT_WATER; only other namespaces use the
        // dictionary or their tint.
        if (name != null && !"minecraft".equals(name.func_110624_b())) {
            if (BiomeDictionary.hasType(biome, BiomeDictionary.Type.SWAMP)) {
                return SWAMP_WATER;
            }
            // Modded biomes: multiply their own water tint onto the default water colour.
            int tint = biome.func_185361_o();
            // A white tint gives 63, 118, 228, which is DEFAULT_WATER. A 0x808080 tint gives 31,
            // 59, 114.
            int r = ((tint >> 16) & 0xFF) * 63 / 0xFF;
            int g = ((tint >> 8) & 0xFF) * 118 / 0xFF;
            int b = (tint & 0xFF) * 228 / 0xFF;
            return (r << 16) | (g << 8) | b;
        }
        return DEFAULT_WATER;
    }

    private static int computeFog(Biome biome) {
        // Unlike computeWater, the swamp dictionary check applies to vanilla biomes too.
        if (biome == Biomes.field_76780_h || biome == Biomes.field_150599_m
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.SWAMP)) {
            return SWAMP_FOG;
        }
        return DEFAULT_FOG;
    }

    // State.

    /**
     * Runs once per client tick. Counts the ticks spent underwater and eases the
     * fog colour towards the mean of the surrounding biomes.
     */
    public static void tick(Minecraft mc) {
        Entity view = mc.func_175606_aa();
        boolean under = view != null && mc.field_71441_e != null
                && view.func_70055_a(Material.field_151586_h);
        if (!under) {
            // Back to 0 so the next dive snaps to the local colour. FOG_NOW keeps its last value
            // until then.
            ticksUnder = 0;
            return;
        }
        // 600 is where waterVision reaches full: 100 ticks for the first 0.6, then 500 more for
        // the rest.
        ticksUnder = Math.min(ticksUnder + 1, 600);

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // floor, not a cast, so negative coordinates round down; for example, -0.5 becomes -1.
        int ex = (int) Math.floor(view.field_70165_t);
        int ey = (int) Math.floor(view.field_70163_u + view.func_70047_e());
        int ez = (int) Math.floor(view.field_70161_v);
        float r = 0;
        float g = 0;
        float b = 0;
        int swamp = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // Samples four blocks apart around the eye.
                int c = fogColor(mc.field_71441_e.func_180494_b(at.func_181079_c(ex + dx * 4, ey, ez + dz * 4)));
                // Counts exact matches with SWAMP_FOG only.
                if (c == SWAMP_FOG) {
                    swamp++;
                }
                r += ((c >> 16) & 0xFF) / 255F;
                g += ((c >> 8) & 0xFF) / 255F;
                b += (c & 0xFF) / 255F;
            }
        }
        r /= 9;
        g /= 9;
        b /= 9;
        // Most of the nine samples in a swamp: one stray swampland biome does
        // not make us foggy, but walking into a swamp does.
        closerFog = swamp >= 5;
        // FOG_BEFORE must take the previous tick before FOG_NOW changes, or the per-frame blend
        // has nothing to glide from.
        System.arraycopy(FOG_NOW, 0, FOG_BEFORE, 0, 3);
        if (ticksUnder == 1) {
            // Snap to the colour on the first tick below water, then glide.
            FOG_NOW[0] = r;
            FOG_NOW[1] = g;
            FOG_NOW[2] = b;
            System.arraycopy(FOG_NOW, 0, FOG_BEFORE, 0, 3);
        } else {
            // Closes 5% of the gap per tick; after 20 ticks about 36% of the gap remains
            // (0.95^20).
            FOG_NOW[0] += (r - FOG_NOW[0]) * 0.05F;
            FOG_NOW[1] += (g - FOG_NOW[1]) * 0.05F;
            FOG_NOW[2] += (b - FOG_NOW[2]) * 0.05F;
        }
    }

    /**
     * How well the viewer sees underwater, 0 to 1: grows with the time spent
     * submerged, is full with water breathing and has a floor from respiration.
     */
    static float waterVision(@Nullable Entity view) {
        float t = ticksUnder;
        // For example, 50 ticks gives 0.3, 100 ticks gives 0.6, 350 ticks gives 0.8 and 600 ticks
        // gives 1.
        float vision = clamp01(t / 100F) * 0.6F + (t < 100 ? 0 : clamp01((t - 100) / 500F)) * 0.4F;
        if (view instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) view;
            if (living.func_70644_a(MobEffects.field_76427_o)) {
                return 1;
            }
            // Respiration level 3 gives full vision and level 1 gives about 0.33.
            vision = Math.max(vision, EnchantmentHelper.func_185292_c(living) / 3F);
        }
        return vision;
    }

    /** A linear depth haze instead of the dense vanilla water fog. */
    public static boolean applyFog(EntityViewRenderEvent.FogDensity event) {
        if (!active() || event.getState().func_185904_a() != Material.field_151586_h) {
            return false;
        }
        Entity view = event.getEntity();
        // Blindness keeps the vanilla fog.
        if (view instanceof EntityLivingBase && ((EntityLivingBase) view).func_70644_a(MobEffects.field_76440_q)) {
            return false;
        }
        // Between 24 blocks (the 0.25 floor) and 96 blocks at full vision.
        float end = 96F * Math.max(0.25F, waterVision(view));
        // Swamp water fogs in closer.
        if (closerFog) {
            end *= 0.85F;
        }
        // Never farther than the render distance in blocks, but never below 32; for example, 2
        // chunks still allows 32.
        end = Math.min(end, Math.max(Minecraft.func_71410_x().field_71474_y.field_151451_c * 16F, 32F));
        GlStateManager.func_187430_a(GlStateManager.FogMode.LINEAR);
        // A start behind the eye means the fog factor is below full even at distance 0.
        GlStateManager.func_179102_b(-8F);
        GlStateManager.func_179153_c(end);
        // Radial fog distance, so the fog edge does not shift as the view turns.
        if (GLContext.getCapabilities().GL_NV_fog_distance) {
            GlStateManager.func_187412_c(34138, 34139);
        }
        // Cancelled so vanilla does not replace the fog set above.
        event.setDensity(0.1F);
        event.setCanceled(true);
        return true;
    }

    /**
     * The underwater fog colour from the smoothed biome fog, or null when the
     * modern water is not in use here.
     */
    @Nullable
    public static float[] fogColor(EntityViewRenderEvent.FogColors event) {
        if (!active() || event.getState().func_185904_a() != Material.field_151586_h) {
            return null;
        }
        // Respiration and water breathing raise the base the vanilla blue is measured against.
        float pale = 0;
        Entity entity = event.getEntity();
        if (entity instanceof EntityLivingBase) {
            EntityLivingBase living = (EntityLivingBase) entity;
            pale = EnchantmentHelper.func_185292_c(living) * 0.2F;
            if (living.func_70644_a(MobEffects.field_76427_o)) {
                pale = pale * 0.3F + 0.6F;
            }
        }
        // For example, a vanilla blue of 0.1 with no enchantment gives a light of 0.5. Negative
        // blue becomes 0.
        float light = Math.max(0, event.getBlue() / (0.2F + pale));
        // The blend of the last two tick samples.
        float t = (float) event.getRenderPartialTicks();
        float max = 0;
        for (int i = 0; i < 3; i++) {
            FOG_OUT[i] = FOG_BEFORE[i] + (FOG_NOW[i] - FOG_BEFORE[i]) * t;
            max = Math.max(max, FOG_OUT[i]);
        }
        float vision = waterVision(event.getEntity());
        // With better vision the brightest channel is lifted towards full, keeping the hue.
        float lift = max > 0 ? 1 - vision + vision / max : 1;
        for (int i = 0; i < 3; i++) {
            // Only the top is clamped; every factor is at least 0.
            FOG_OUT[i] = Math.min(FOG_OUT[i] * lift * light, 1);
        }
        // This is the shared FOG_OUT array, overwritten on the next call.
        return FOG_OUT;
    }

    public static String debug() {
        return String.format("modernWater ticksUnder=%d fog=%.3f,%.3f,%.3f closer=%s out=%.3f,%.3f,%.3f",
                ticksUnder, FOG_NOW[0], FOG_NOW[1], FOG_NOW[2], closerFog,
                FOG_OUT[0], FOG_OUT[1], FOG_OUT[2]);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : Math.min(v, 1);
    }

    // A tint remembered per thread for a later lookup.

    private static final ThreadLocal<int[]> TINT = ThreadLocal.withInitial(() -> new int[1]);

    /**
     * Returns the tint unchanged so the call can wrap an expression.
     */
    public static int rememberTint(int tint) {
        TINT.get()[0] = tint;
        return tint;
    }

    public static int rememberedTint() {
        return TINT.get()[0];
    }
}
