/*
 * Holds the shared GPU targets for full-screen post passes, plus the GL helpers used around them;
 * all state is static and lives for the session. resize() must run before copyMain() so that the
 * two copy textures and the half-size light framebuffer match the main framebuffer. A pass then
 * calls begin(), binds textures with bind(), draws with drawQuad(), and finishes with end(), which
 * clears texture units 3 down to 0 before its own state calls.
 */
package dev.norvatec.livinghorizons.client.grade;

import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.shader.Framebuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * The targets the post passes run through, sized to the main framebuffer:
 *
 *   - a color copy of the main framebuffer,
 *   - a depth copy of the main framebuffer,
 *   - and a half-width, half-height light framebuffer.
 */
final class PostTargets
{
    /**
     * -1 until the first resize(); after that, always the main framebuffer's size.
     */
    private static int width = -1;
    private static int height = -1;

    /**
     * GL texture ids, -1 until resize() generates them; they are generated once and afterwards
     * only reallocated.
     */
    private static int colorCopy = -1;
    private static int depthCopy = -1;
    private static Framebuffer light;

    private PostTargets()
    {
    }

    static boolean available()
    {
        return OpenGlHelper.func_148822_b() && OpenGlHelper.field_148824_g;
    }

    static void resize(Minecraft mc)
    {
        Framebuffer main = mc.func_147110_a();
        // Nothing changes while the size matches and the textures exist; the colorCopy check makes
        // the very first call always run.
        if (main.field_147621_c == width && main.field_147618_d == height && colorCopy >= 0)
        {
            return;
        }

        width = main.field_147621_c;
        height = main.field_147618_d;

        if (colorCopy < 0)
        {
            colorCopy = TextureUtil.func_110996_a();
            depthCopy = TextureUtil.func_110996_a();
        }

        GlStateManager.func_179144_i(colorCopy);
        parameters();
        // A null pixel pointer only allocates storage at the new size; the contents are undefined
        // until copyMain() fills them.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (IntBuffer) null);

        GlStateManager.func_179144_i(depthCopy);
        parameters();
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (IntBuffer) null);

        GlStateManager.func_179144_i(0);

        if (light == null)
        {
            // Half size rounded up, so an odd width such as 1921 gives 961 rather than 960.
            light = new Framebuffer((width + 1) / 2, (height + 1) / 2, false);
        }
        else
        {
            light.func_147613_a((width + 1) / 2, (height + 1) / 2);
        }
        light.func_147607_a(GL11.GL_NEAREST);
    }

    private static void parameters()
    {
        // Nearest filtering and clamping keep each sample on a single texel, with no blending
        // between neighbours or wrap-around from the opposite edge.
        GlStateManager.func_187421_b(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager.func_187421_b(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager.func_187421_b(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
        GlStateManager.func_187421_b(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
    }

    /**
     * Copies the main framebuffer's color, and optionally its depth, into the
     * copy textures.
     */
    static void copyMain(Minecraft mc, boolean depth)
    {
        mc.func_147110_a().func_147610_a(false);

        GlStateManager.func_179144_i(colorCopy);
        // resize() must have run for the current size, because the copied region is the stored
        // width by height from origin 0,0 into the texture it allocated.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);

        // Depth is optional, so passes that only need color skip the second copy.
        if (depth)
        {
            GlStateManager.func_179144_i(depthCopy);
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        }

        GlStateManager.func_179144_i(0);
    }

    static int colorCopy()
    {
        return colorCopy;
    }

    static int depthCopy()
    {
        return depthCopy;
    }

    static Framebuffer light()
    {
        return light;
    }

    static int width()
    {
        return width;
    }

    static int height()
    {
        return height;
    }

    /** Binds a texture to a unit; that unit is left active. */
    static void bind(int unit, int texture)
    {
        // unit is an offset from the first texture unit constant, so unit 2 selects that base plus
        // 2, and later texture calls go to this unit.
        GlStateManager.func_179138_g(OpenGlHelper.field_77478_a + unit);
        GlStateManager.func_179144_i(texture);
    }

    static void begin()
    {
        GlStateManager.func_179097_i();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();
        GlStateManager.func_179106_n();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179135_a(true, true, true, true);
    }

    /** A full-screen quad in clip space. */
    static void drawQuad()
    {
        BufferBuilder buffer = Tessellator.func_178181_a().func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181705_e);
        buffer.func_181662_b(-1.0, -1.0, 0.0).func_181675_d();
        buffer.func_181662_b(1.0, -1.0, 0.0).func_181675_d();
        buffer.func_181662_b(1.0, 1.0, 0.0).func_181675_d();
        buffer.func_181662_b(-1.0, 1.0, 0.0).func_181675_d();
        Tessellator.func_178181_a().func_78381_a();
    }

    static void end(Minecraft mc)
    {
        // Counting down makes unit 0 the last one bound, so the active unit ends at 0.
        for (int unit = 3; unit >= 0; unit--)
        {
            bind(unit, 0);
        }

        mc.func_147110_a().func_147610_a(true);

        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179141_d();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
    }
}
