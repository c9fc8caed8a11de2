/*
 * Compiles and links one vertex/fragment GLSL program on the first call to available() or use(),
 * reading its sources from the livinghorizons resource domain. Both stages get the same prefix:
 * the header, then every include in order. The vertex file is shaders/legacy/<vertex>.vsh and the
 * fragment file is shaders/legacy/<name>.fsh. A build that throws is logged once and never
 * repeated, so callers only see use() return false. Uniform locations are looked up once per name
 * and then cached.
 */
package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import org.apache.commons.io.IOUtils;
import org.lwjgl.opengl.GL20;

/**
 * A GLSL program built lazily on first use. Shared includes are prepended
 * under a common version header.
 */
public final class ShaderProgram
{
    private final String name;
    private final String vertex;
    private final String[] includes;
    private final Map<String, Integer> uniforms = new HashMap<>();

    /**
     * Must come first in each stage's source, since GLSL requires #version before other tokens;
     * variant() replaces it.
     */
    private String header = "#version 120\n";
    /**
     * -1 means not built yet, 0 means the build failed, and anything above 0 is a linked GL
     * program id.
     */
    private int program = -1;
    private boolean failed;

    public ShaderProgram(String name, String vertex, String... includes)
    {
        this.name = name;
        this.vertex = vertex;
        this.includes = includes;
    }

    /**
     * Selects the GLSL version and a define to compile with.
     */
    public ShaderProgram variant(int version, String define)
    {
        // Only build() reads this, so it takes effect only when called before the first
        // available() or use(); for example, variant(130, "FOO") gives #version 130 followed by
        // #define FOO on its own line.
        this.header = "#version " + version + "\n#define " + define + "\n";
        return this;
    }

    public boolean available()
    {
        if (program < 0 && !failed)
        {
            build();
        }

        // A failed build is marked 0 and never retried.
        return program > 0;
    }

    public boolean use()
    {
        if (!available())
        {
            return false;
        }

        GL20.glUseProgram(program);
        return true;
    }

    public static void stop()
    {
        GL20.glUseProgram(0);
    }

    public int uniform(String uniformName)
    {
        // Cached per name, including -1 results; the location belongs to program, so call this
        // after use() has succeeded.
        return uniforms.computeIfAbsent(uniformName, n -> GL20.glGetUniformLocation(program, n));
    }

    private void build()
    {
        try
        {
            // Shadows the field: one shared prefix of the header plus all includes, each followed
            // by a newline, is built once and reused for both stages.
            StringBuilder header = new StringBuilder(this.header);

            for (String include : includes)
            {
                header.append(read("shaders/" + include)).append('\n');
            }

            int vsh = compile(GL20.GL_VERTEX_SHADER, header + read("shaders/legacy/" + vertex + ".vsh"));
            int fsh;
            try
            {
                fsh = compile(GL20.GL_FRAGMENT_SHADER, header + read("shaders/legacy/" + name + ".fsh"));
            }
            catch (Exception e)
            {
                // The vertex shader already exists, so it is deleted before rethrowing to the
                // outer handler.
                GL20.glDeleteShader(vsh);
                throw e;
            }

            int id = GL20.glCreateProgram();
            GL20.glAttachShader(id, vsh);
            GL20.glAttachShader(id, fsh);
            GL20.glLinkProgram(id);

            // GL defers deleting attached shaders, so they are released here on both the success
            // and the link-failure paths.
            GL20.glDeleteShader(vsh);
            GL20.glDeleteShader(fsh);

            if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == 0)
            {
                String log = GL20.glGetProgramInfoLog(id, 4096);
                GL20.glDeleteProgram(id);
                throw new IllegalStateException(log);
            }

            program = id;
        }
        catch (Exception e)
        {
            // Setting both fields makes available() skip build() from now on.
            failed = true;
            program = 0;
            LivingHorizons.LOGGER.error("Living Horizons: could not build the {} shader, the effect stays off", name, e);
        }
    }

    private static int compile(int type, String source)
    {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);

        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == 0)
        {
            String log = GL20.glGetShaderInfoLog(id, 4096);
            GL20.glDeleteShader(id);
            throw new IllegalStateException(log);
        }

        return id;
    }

    private static String read(String path) throws IOException
    {
        ResourceLocation location = new ResourceLocation("livinghorizons", path);
        try (InputStream in = Minecraft.func_71410_x().func_110442_L().func_110536_a(location).func_110527_b())
        {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
