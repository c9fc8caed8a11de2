package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Extends Angelica's clouds with height shading.
 *
 * <p>Angelica's own cloud shader sources are spliced at load time. Every splice
 * is anchored on a string that must occur exactly once; the anchors are checked
 * once against the bundled sources, and if any is missing or ambiguous the
 * shaders are left unpatched and cloud shading stays off.
 */
public final class AngelicaClouds {

    private static final String[] SHADERS = {
            "cloud.vert", "cloud_faces.vert", "cloud.frag", "cloud_faces.frag"
    };

    // Angelica's fancy cloud mode.
    private static final int MODE_FANCY = 2;

    /** Null = not yet checked; decided once, on the first shader patch. */
    private static Boolean patchable;

    private AngelicaClouds() {
    }

    /** The configured cloud height, or Angelica's own while exclusions are active. */
    public static float cellHeight(float angelica) {
        return Exclusions.active() ? angelica : LivingHorizonsConfig.get().cloudHeight;
    }

    /** Angelica's alpha scaled by the configured opacity, unless exclusions are active. */
    public static float alpha(float angelica) {
        return Exclusions.active() ? angelica
                : angelica * (float) LivingHorizonsConfig.get().cloudOpacity;
    }

    /** Sets the shading gate and the mesh height on the currently bound program. */
    public static void bound(int cloudMode, float meshHeight) {
        boolean on = cloudMode == MODE_FANCY
                && LivingHorizonsConfig.get().cloudShading
                && !Exclusions.active();

        // The uniforms go to whatever program is bound at the time. With none bound (0), there is
        // nothing to set.
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        if (program == 0) {
            return;
        }
        int location = GL20.glGetUniformLocation(program, "lh_Cloud");
        if (location >= 0) {
            // x is the shading gate (1 or 0) and y is the mesh height. A location of -1 means the
            // program has no lh_Cloud, and nothing is set.
            GL20.glUniform2f(location, on ? 1f : 0f, meshHeight);
        }
    }

    /** Splices height shading into Angelica's cloud shaders; other sources pass through unchanged. */
    public static String patch(String name, String source) {
        // A null source passes through untouched. The cheap name test runs first, so the anchor
        // check only ever runs for Angelica cloud shaders.
        if (source == null || !name.startsWith("angelica:cloud") || !patchable()) {
            return source;
        }

        // Strips the namespace. A cloud name not listed below goes to the default and is returned
        // unchanged.
        return switch (name.substring("angelica:".length())) {
            // lh_Cloud.y is the mesh height, so the height is the vertex y as a fraction of it,
            // clamped to 0..1. For example, y = 2 with mesh height 4 gives 0.5. A mesh height of 0
            // gives 0, which avoids a division by zero.
            case "cloud.vert" -> vertex(source,
                    "out float v_Shade;", "v_Shade = a_NormalShade.w;",
                    "lh_Height = lh_Cloud.y > 0.0 ? clamp(a_Position.y / lh_Cloud.y, 0.0, 1.0) : 0.0;");
            case "cloud_faces.vert" -> vertex(source,
                    "flat out float v_Shade;", "v_Shade = FACE_SHADE[dir];",
                    "lh_Height = unit.y;");
            // lh_Cloud.x is the gate set in bound(). When it is 0, the spliced line computes
            // vec3(v_Shade), the same shade as the unpatched line.
            case "cloud.frag", "cloud_faces.frag" -> source
                    .replace("uniform vec4 u_ColorMult;",
                            "uniform vec4 u_ColorMult;\n"
                                    + "in float lh_Height;\n"
                                    + "uniform vec2 lh_Cloud;")
                    .replace("color.rgb *= v_Shade;",
                            "color.rgb *= lh_Cloud.x > 0.5"
                                    + " ? mix(vec3(0.6, 0.66, 0.78), vec3(1.03, 1.02, 1.0), lh_Height)"
                                    + " : vec3(v_Shade);");
            default -> source;
        };
    }

    /** Declares the height output and uniform, and sets the height right after the shade line. */
    private static String vertex(String source, String decl, String shade, String height) {
        // replace() rewrites every occurrence, so these anchors must be unique for each line to be
        // inserted only once.
        return source
                .replace(decl, decl + "\nout float lh_Height;\nuniform vec2 lh_Cloud;")
                .replace(shade, shade + "\n    " + height);
    }

    /** Every anchor unique and every shader present, checked once against the bundled sources. */
    private static boolean patchable() {
        if (patchable == null) {
            boolean ok = true;
            for (String name : SHADERS) {
                String source = read("/assets/angelica/shaders/" + name);
                boolean vertex = name.endsWith(".vert");
                // "vec3 unit = " and "in vec3 a_Position;" are never replaced. They are checked
                // because the inserted height lines read unit and a_Position.
                String[] anchors = !vertex
                        ? new String[]{"uniform vec4 u_ColorMult;", "color.rgb *= v_Shade;"}
                        : name.startsWith("cloud_faces")
                        ? new String[]{"flat out float v_Shade;", "v_Shade = FACE_SHADE[dir];", "vec3 unit = "}
                        : new String[]{"out float v_Shade;", "v_Shade = a_NormalShade.w;", "in vec3 a_Position;"};
                for (String anchor : anchors) {
                    // A missing source counts as a failure. &= keeps going through every anchor,
                    // but one failure is enough to turn patching off.
                    ok &= source != null && once(source, anchor);
                }
            }
            // The result is cached, so the warning is logged at most once.
            patchable = ok;
            if (!ok) {
                LivingHorizons.LOGGER.warn(
                        "Angelica's cloud shaders changed; cloud shading is off with this Angelica version");
            }
        }
        return patchable;
    }

    /** First occurrence, and no second one. */
    private static boolean once(String source, String anchor) {
        int first = source.indexOf(anchor);
        // The second search starts one character past the first match, so overlapping occurrences
        // also count as a duplicate.
        return first >= 0 && source.indexOf(anchor, first + 1) < 0;
    }

    private static String read(String path) {
        try (InputStream in = AngelicaClouds.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
        } catch (IOException e) {
            return null;
        }
    }
}
