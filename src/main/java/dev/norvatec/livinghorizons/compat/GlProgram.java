package dev.norvatec.livinghorizons.compat;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.commons.io.IOUtils;
import org.lwjgl.opengl.GL20;

/**
 * One of Living Horizons' own GLSL programs. It compiles the fixed vertex and fragment
 * sources with any shared includes on top, all under a GLSL 1.20 header.
 *
 * <p>Compiled lazily on first use; if the driver rejects it the program is marked dead
 * and {@link #use()} returns false.</p>
 */
public final class GlProgram {

    private final String name;
    private final String[] includes;
    private final Map<String, Integer> uniforms = new HashMap<>();
    /**
     * Set once by build() and never reset, so a failed build is not retried.
     */
    private int program = -1; // -1 untried, 0 dead, otherwise the GL program id

    public GlProgram(String name, String... includes) {
        this.name = name;
        this.includes = includes;
    }

    /** Binds the program for drawing, compiling it on first call. False means it is dead. */
    public boolean use() {
        // Only the untried state builds. A dead program stays dead, and use() keeps returning
        // false without touching GL.
        if (program < 0) {
            build();
        }
        if (program == 0) {
            return false;
        }
        GL20.glUseProgram(program);
        return true;
    }

    /** Unbinds any program, handing the frame back to fixed function. */
    public static void stop() {
        GL20.glUseProgram(0);
    }

    /** The location of a named uniform, cached after the first lookup. */
    public int uniform(String uniformName) {
        var location = uniforms.get(uniformName);
        if (location == null) {
            location = GL20.glGetUniformLocation(program, uniformName);
            uniforms.put(uniformName, location);
        }
        return location;
    }

    private void build() {
        try {
            // The version line must come first in GLSL, so the includes are appended after it and
            // both stages get the same prefix.
            var header = new StringBuilder("#version 120\n");
            for (var include : includes) {
                header.append(read("shaders/" + include)).append('\n');
            }
            var vsh = compile(GL20.GL_VERTEX_SHADER, header + read("shaders/fixed/" + name + ".vsh"));
            int fsh;
            try {
                fsh = compile(GL20.GL_FRAGMENT_SHADER, header + read("shaders/fixed/" + name + ".fsh"));
            } catch (Exception e) {
                GL20.glDeleteShader(vsh);
                throw e;
            }
            var id = GL20.glCreateProgram();
            GL20.glAttachShader(id, vsh);
            GL20.glAttachShader(id, fsh);
            GL20.glLinkProgram(id);
            // The shaders are already attached and linked, so deleting them here only frees them
            // along with the program.
            GL20.glDeleteShader(vsh);
            GL20.glDeleteShader(fsh);
            if (GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == 0) {
                // The info log is read only after the link failed; 4096 is the longest log that is
                // fetched.
                var log = GL20.glGetProgramInfoLog(id, 4096);
                GL20.glDeleteProgram(id);
                throw new IllegalStateException(log);
            }
            program = id;
        } catch (Exception e) {
            program = 0;
            LivingHorizons.LOGGER.error(
                    "Living Horizons: could not build the {} shader, the effect stays off", name, e);
        }
    }

    private static int compile(int type, String source) {
        var id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == 0) {
            var log = GL20.glGetShaderInfoLog(id, 4096);
            GL20.glDeleteShader(id);
            throw new IllegalStateException(log);
        }
        return id;
    }

    private static String read(String path) throws IOException {
        var location = new class_2960("livinghorizons", path);
        // try-with-resources closes the stream even if the read throws.
        try (InputStream in = class_310.method_1551().method_1478()
                .method_14486(location).method_14482()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
