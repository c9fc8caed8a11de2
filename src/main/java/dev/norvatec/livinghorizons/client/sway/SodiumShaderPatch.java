package dev.norvatec.livinghorizons.client.sway;

import dev.norvatec.livinghorizons.LivingHorizons;
import dev.norvatec.livinghorizons.client.LivingHorizonsClient;

import net.minecraft.resources.Identifier;

/**
 * Splices Living Horizons' wind, touch and water animation into Sodium's opaque chunk
 * vertex shader: an include of the animation functions after Sodium's own include, and
 * the animation itself right after the vertex position is computed.
 * <p>
 * If either marker is missing the source is left untouched and a warning is logged.
 */

public final class SodiumShaderPatch {
    /** the line after which the animation is inserted */
    private static final String POSITION_ANCHOR = "vec3 position = _vert_position + translation;";

    /** the only shader that is patched */
    private static final Identifier TARGET = Identifier.fromNamespaceAndPath("sodium",
            "shaders/blocks/block_layer_opaque.vsh");

    /** the include after which ours is added */
    private static final String INCLUDE_ANCHOR = "#include <sodium:chunk_vertex.glsl>";

    /** Sodium's clock wrapped to an hour, in seconds; the shader side of {@link LeafSway#time} */
    private static final String TIME = "float(uint(u_CurrentTime) % 3600000u) * 0.001";

    /** inserted after {@link #POSITION_ANCHOR} */
    private static final String ANIMATION = String.format("""

                // Living Horizons: wind, touch and water waves. Region-local coordinates are a stable 128-block world anchor;
                // the clock is shared across regions by Living Horizons.
                vec3 lhLocal = _vert_position + _get_draw_translation(_draw_id);
                float lhTime = %s;
                position += lh_animate(lhLocal, position, _vert_color, lhTime);
                _vert_color.rgb *= lh_tint(lhLocal, _vert_color, lhTime);
            """, TIME);

    /** start of the wall clock the animation runs on under Sodium, in millis */
    public static volatile long epoch = System.currentTimeMillis();

    /** whether the last seen chunk shader was patched */
    public static volatile boolean active;

    /** whether Sodium's chunk shader has been seen at all */
    public static volatile boolean seen;

    private SodiumShaderPatch() {
    }

    /** called for every shader Sodium parses */
    public static String apply(Identifier location, String source) {
        // Other shaders are returned untouched and leave seen and active as they were.
        if (!TARGET.equals(location)) {
            return source;
        }
        // Set before the remaining checks, so LeafSway follows active even when the patch is
        // skipped.
        seen = true;
        // Reset on every parse, so a failed re-parse turns the animation off.
        active = false;
        if (!LivingHorizonsClient.isLivingWorldEnabled()) {
            return source;
        }
        int include = source.indexOf(INCLUDE_ANCHOR);
        int position = source.indexOf(POSITION_ANCHOR);
        // The lh_animate check stops a source from being patched twice.
        if (include < 0 || position < 0 || source.contains("lh_animate")) {
            // the markers moved, or the source is already patched
            LivingHorizons.LOGGER.warn("Sodium's chunk shader changed; plant and water animation is off with this Sodium version");
            return source;
        }
        active = true;

        // The later splice goes first so the include offset stays valid; this relies on the
        // include preceding the position line.
        int afterPosition = position + POSITION_ANCHOR.length();
        source = source.substring(0, afterPosition) + ANIMATION + source.substring(afterPosition);
        int afterInclude = include + INCLUDE_ANCHOR.length();
        // The newline puts our include on its own line.
        return source.substring(0, afterInclude) + "\n" + include() + source.substring(afterInclude);
    }

    /** the line that pulls in the animation functions */
    private static String include() {
        return "#include <livinghorizons:living_world.glsl>";
    }

}
