/* Stand-in for the host: written from this project's calls. */
package net.caffeinemc.mods.sodium.client.gl.shader;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Loads Sodium's shader sources through the game's shader manager (assets/<ns>/shaders/<path>) and resolves each
 * {@code #include <ns:file>} line with the source of assets/<ns>/shaders/include/<file>.
 */
public final class ShaderLoader {
    private ShaderLoader() {
    }

    public static String getShaderSource(Identifier name) throws IOException {
        String source = Minecraft.getInstance().getShaderManager().loadShader(name.withPath("shaders/" + name.getPath()));
        StringBuilder out = new StringBuilder();
        for (String line : source.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#include <") && trimmed.endsWith(">")) {
                Identifier include = Identifier.parse(trimmed.substring(10, trimmed.length() - 1));
                out.append(getShaderSource(include.withPath("include/" + include.getPath())));
            } else {
                out.append(line);
            }
            out.append('\n');
        }
        return out.toString();
    }
}
