/*
 * Binds the terrain program around a block-layer draw and feeds it per-frame uniforms: a wrapped
 * camera position, the eye height, the inverse of the current model-view matrix, the day-cycle
 * time and the fog mode. Geometry code marks layers through swaysIn(), and begin() binds the
 * program only for those layers and for translucent. end() must follow every begin(), but it
 * unbinds only when begin() actually bound. The program itself is built on the first begin() that
 * passes all checks.
 */
package dev.norvatec.livinghorizons.client.sway;

import dev.norvatec.livinghorizons.client.Compat;
import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.client.ShaderProgram;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.mixin.ActiveRenderInfoAccessor;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GLAllocation;
import net.minecraft.entity.Entity;
import net.minecraft.util.BlockRenderLayer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Drives terrain.vsh/.fsh for block layers that hold swaying geometry, and for
 * the translucent layer.
 */
public final class TerrainShader
{
    private static final ShaderProgram PROGRAM = new ShaderProgram("terrain", "terrain", "include/living_world.glsl");

    /** Counts the layers drawn with the program bound. */
    public static int drawnLayers;

    /**
     * Set only when begin() bound the program, so end() after a skipped begin() leaves GL state
     * alone.
     */
    private static boolean active;

    /** Dev-only sway multiplier from a system property; 1 by default. */
    private static final float DEV_SCALE = Float.parseFloat(System.getProperty("livinghorizons.devSwayScale", "1"));

    private TerrainShader()
    {
    }

    public static boolean enabled()
    {
        // Shader packs draw terrain themselves.
        return LivingHorizonsConfig.get().enabled
                && LivingHorizonsConfig.get().livingWorld
                && !Compat.isShaderPackActive();
    }

    /** Bit set of the block layers that hold swaying geometry, by ordinal. */
    private static volatile int swayLayers;

    public static int swayLayers()
    {
        return swayLayers;
    }

    /** Marks a block layer as holding swaying geometry. */
    public static void swaysIn(BlockRenderLayer layer)
    {
        // OR only what is actually new, so repeated calls skip the volatile write.
        if (layer != null && (swayLayers & 1 << layer.ordinal()) == 0)
        {
            // For example, a layer with ordinal 2 sets 1 << 2, which is value 4; bits are never
            // cleared here.
            swayLayers |= 1 << layer.ordinal();
        }
    }

    public static void begin(BlockRenderLayer layer)
    {
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.func_175606_aa();

        // Layers with no marked sway geometry return before any GL work or config read, while
        // translucent always continues.
        if (layer != BlockRenderLayer.TRANSLUCENT && (swayLayers & 1 << layer.ordinal()) == 0)
        {
            return;
        }

        if (!enabled() || mc.field_71441_e == null || view == null || !PROGRAM.use())
        {
            return;
        }

        active = true;
        drawnLayers++;

        float partialTicks = mc.func_184121_ak();

        // Interpolates between the previous and the current tick position by partialTicks; for
        // example, 10 to 11 at 0.25 gives 10.25.
        double x = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * partialTicks;
        double y = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * partialTicks;
        double z = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * partialTicks;

        // Wrapped origins keep the shader's position math in float range.
        GL20.glUniform3f(PROGRAM.uniform("OriginLocal"), (float) wrap(x, 128.0), (float) wrap(y, 64.0), (float) wrap(z, 128.0));
        GL20.glUniform3f(PROGRAM.uniform("EyeOffset"), 0, view.func_70047_e(), 0);
        // INVERSE is a single static buffer that is overwritten and uploaded on each call.
        rigidInverse(ActiveRenderInfoAccessor.livinghorizons$modelView(), INVERSE);
        GL20.glUniformMatrix4(PROGRAM.uniform("ViewInverse"), false, INVERSE);

        GL20.glUniform1i(PROGRAM.uniform("Sampler0"), 0);
        GL20.glUniform1i(PROGRAM.uniform("Sampler2"), 1); // lightmap

        // Seconds within the current day cycle.
        float time = (LivingHorizonsClient.clock() % 24000L + partialTicks) / 20.0f;
        // For example, clock 24010 with partialTicks 0.5 gives (10 + 0.5) / 20 = 0.525; the value
        // restarts at 0 every 24000 ticks.
        GL20.glUniform1f(PROGRAM.uniform("Time"), time);
        GL20.glUniform1f(PROGRAM.uniform("DevScale"), DEV_SCALE);

        // Mirror the current GL fog mode: 0 off, 1 linear, 2 exp, 3 otherwise.
        int mode = 0;
        if (GL11.glIsEnabled(GL11.GL_FOG))
        {
            int gl = GL11.glGetInteger(GL11.GL_FOG_MODE);
            mode = gl == GL11.GL_LINEAR ? 1 : gl == GL11.GL_EXP ? 2 : 3;
        }
        GL20.glUniform1i(PROGRAM.uniform("FogMode"), mode);
    }

    public static void end()
    {
        if (active)
        {
            active = false;
            ShaderProgram.stop();
        }
    }

    private static double wrap(double v, double size)
    {
        // The result lies in [0, size) even for negative input: wrap(-5, 128) is -5 - (-1 * 128) =
        // 123.
        return v - Math.floor(v / size) * size;
    }

    /** Inverse of a rigid (rotation + translation) view matrix. */
    private static final FloatBuffer INVERSE = GLAllocation.func_74529_h(16);

    private static void rigidInverse(FloatBuffer m, FloatBuffer out)
    {
        float tx = m.get(12), ty = m.get(13), tz = m.get(14);

        for (int c = 0; c < 3; c++)
        {
            for (int r = 0; r < 3; r++)
            {
                // With column-major storage, this writes the transpose of the upper-left 3x3
                // rotation, which is its inverse for a rigid matrix; the bottom entry of each
                // column is then zeroed.
                out.put(c * 4 + r, m.get(r * 4 + c));
            }

            out.put(c * 4 + 3, 0);
        }

        for (int r = 0; r < 3; r++)
        {
            // The new translation is minus the transposed rotation times the old translation,
            // which is read from elements 12 to 14.
            out.put(12 + r, -(m.get(r * 4) * tx + m.get(r * 4 + 1) * ty + m.get(r * 4 + 2) * tz));
        }

        out.put(15, 1);
        // Rewinding resets the position to 0, so the upload reads all 16 floats.
        out.rewind();
    }
}
