package dev.norvatec.livinghorizons.client;

import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;
import dev.norvatec.livinghorizons.math.Mth;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.vertex.VertexFormat;

/**
 * Everything on the cloud pass that needs the vertices: stretching the cloud layer to the
 * configured height, with an optional fade on its sides, shading each face by its direction and
 * its height, and applying the configured opacity.
 */
public final class CloudShading {
    private CloudShading() {
    }

    // Arrays of exactly the rebuilt data's length, keyed by that length, since the buffer takes a
    // whole array. Cleared once it holds more than 64 sizes.
    private static final Map<Integer, int[]> EXACT = new HashMap<>();

    /**
     * Rebuilds the cloud vertices when the layer is raised or faded, otherwise shades them in
     * place. Returns true only when the buffer was rebuilt with a fade.
     */
    public static boolean shade(BufferBuilder buffer) {
        LivingHorizonsConfig cfg = LivingHorizonsConfig.get();
        // Nothing to rebuild: the layer only needs shading in place.
        if (plain(cfg)) {
            return shadeByNormal(buffer, cfg);
        }
        VertexFormat format = buffer.func_178973_g();
        // Stride in ints here. y is int 1, the colour int 5 (byte 20), the normal int 6 (byte 24),
        // so at least 7 ints are needed.
        int stride = format.func_181719_f();
        // Both format flags must hold for the colour and normal reads below.
        boolean bytes = format.func_177346_d() && format.func_177350_b();
        int argbOffset = format.func_177340_e();
        int normalOffset = format.func_177342_c();
        // Color at byte 20 and normal at byte 24: the layout the rebuild reads.
        boolean fitting = bytes && argbOffset == 20 && normalOffset == 24 && stride >= 7;
        if (!fitting) {
            return shadeByNormal(buffer, cfg);
        }
        int count = buffer.func_178989_h();
        // Grown to twice the need so later frames reuse it.
        if (input.length < count * stride) {
            input = new int[count * stride * 2];
        }
        ByteBuffer raw = buffer.func_178966_f();
        for (int i = 0; i < count * stride; i++) {
            // Copies raw bit patterns. Floats and packed bytes are reinterpreted from these ints
            // later.
            input[i] = raw.getInt(i * 4);
        }

        int vertices = rebuild(cfg, count, stride);
        int[] packed = EXACT.get(vertices * stride);
        if (packed == null) {
            if (EXACT.size() > 64) {
                EXACT.clear();
            }
            packed = new int[vertices * stride];
            EXACT.put(vertices * stride, packed);
        }
        System.arraycopy(output, 0, packed, 0, vertices * stride);
        buffer.func_178965_a();
        buffer.func_178981_a(packed);
        return fade > 0.001f;
    }

    private static int[] input = new int[4096];
    private static int[] output = new int[8192];
    private static final int[] level = new int[4];
    // The side fade of the last rebuild.
    private static float fade;

    private static int rebuild(LivingHorizonsConfig cfg, int count, int stride) {
        // The lowest vertex height of the layer.
        float lowest = Float.MAX_VALUE;
        for (int v = 0; v < count; v++) {
            lowest = Math.min(lowest, Float.intBitsToFloat(input[v * stride + 1]));
        }
        // When excluded, the floor is 4 and lift is 0, so nothing is raised. With cloudHeight 12,
        // lift is 8.
        float floor = Exclusions.active() ? 4.0f : (float) cfg.cloudHeight;
        float lift = floor - 4.0f;
        // The side fade from the config, eased out by smoothstep over 16 blocks of the layer's
        // lowest point plus its height below zero.
        float t = Exclusions.active() ? 0.0f
                : (float) cfg.cloudFade * (1.0f - Atmosphere.smoothstep(0.0f, 16.0f, -(lowest + floor)));
        fade = t;
        // Where a faded side is split, as a fraction of the full height.
        float keep = 1.0f - t;
        // Worked, with t 0.5 and floor 12 on a side 4 blocks tall: keep is 0.5, the split sits 6
        // blocks up and the top reaches 12.
        float global = (float) cfg.cloudOpacity;

        // With a fade, each side quad is written twice, so up to twice the vertices.
        int needed = count * (t > 0.001f ? 2 * stride : stride);
        if (output.length < needed) {
            output = new int[Math.max(needed, output.length * 2)];
        }
        int written = 0;
        // Whole quads only. A trailing partial quad is not copied.
        for (int f = 0; f + 3 < count; f += 4) {
            // The normal of the quad's first vertex: x in the low byte, y in the next.
            int normal = input[f * stride + 6];
            // The byte casts keep the normal's sign.
            int nx = (byte) normal;
            int ny = (byte) (normal >> 8);
            // Top faces rise by lift with h 1 and lose up to 0.6 of their alpha with the fade.
            // Bottom faces stay put with h 0.
            if (ny != 0) {
                for (int q = f; q < f + 4; q++) {
                    written = put(cfg, q, stride, written, ny > 0 ? lift : 0.0f, ny > 0 ? 1.0f : 0.0f,
                            ny > 0 ? 1.0f - 0.6f * t : 1.0f, nx, ny, t, global);
                }
                continue;
            }
            // Side faces: mark which vertices are on the upper edge.
            for (int q = 0; q < 4; q++) {
                // Upper edge means more than 2 blocks above the layer's lowest point.
                level[q] = Float.intBitsToFloat(input[(f + q) * stride + 1]) > lowest + 2.0f ? 1 : 0;
            }
            if (t <= 0.001f) {
                for (int q = 0; q < 4; q++) {
                    written = put(cfg, f + q, stride, written, level[q] * lift, level[q], 1.0f, nx, ny, t, global);
                }
                continue;
            }
            // With a fade, each side becomes two quads: an opaque lower one up to the split and an
            // upper one from the split to the top that fades out towards the top.
            for (int q = 0; q < 4; q++) {
                // Lower quad: the bottom stays, the top is raised to the split.
                written = level[q] == 0
                        ? put(cfg, f + q, stride, written, 0.0f, 0.0f, 1.0f, nx, ny, t, global)
                        : put(cfg, f + q, stride, written, keep * floor - 4.0f, keep, 1.0f, nx, ny, t, global);
            }
            // Upper quad: from the split to the full height, with alpha 0 at the top.
            for (int q = 0; q < 4; q++) {
                written = level[q] == 0
                        ? put(cfg, f + q, stride, written, keep * floor, keep, 1.0f, nx, ny, t, global)
                        : put(cfg, f + q, stride, written, lift, 1.0f, 0.0f, nx, ny, t, global);
            }
        }
        return written / stride;
    }

    /**
     * Copies one vertex to the output, raised by lift, with its color shaded by face direction and
     * the height h and its alpha scaled by the opacity and keep; returns the next free index.
     */
    private static int put(LivingHorizonsConfig cfg, int v, int stride, int o, float lift, float h,
                           float keep, int nx, int ny, float fade, float global) {
        System.arraycopy(input, v * stride, output, o, stride);
        output[o + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(input[v * stride + 1]) + lift);
        int argb = input[v * stride + 5];
        // Red is in the low byte and alpha in the high byte, matching the write below.
        float r = (argb & 255) / 255.0f;
        float g = ((argb >> 8) & 255) / 255.0f;
        float b = ((argb >> 16) & 255) / 255.0f;
        float a = (argb >>> 24) / 255.0f;
        if (cfg.cloudShading && !Exclusions.active()) {
            // Dividing by below undoes a per-face factor: 0.7 bottom, 1 top, 0.9 x-facing, 0.8
            // otherwise.
            float below = ny < 0 ? 0.7f : (ny > 0 ? 1.0f : (nx != 0 ? 0.9f : 0.8f));
            // Worked with fade 0: red is scaled by 0.6 at h 0 and by 1.03 at h 1.
            float top = Mth.lerp(fade, 0.6f, 0.86f);
            float strength = Mth.lerp(h, top, 1.03f);
            float ramp = Mth.lerp(h, Mth.lerp(fade, 0.66f, 0.88f), 1.02f);
            float hue = Mth.lerp(h, Mth.lerp(fade, 0.78f, 0.96f), 1.0f);
            r = Mth.clamp(r / below * strength, 0.0f, 1.0f);
            g = Mth.clamp(g / below * ramp, 0.0f, 1.0f);
            b = Mth.clamp(b / below * hue, 0.0f, 1.0f);
        }
        // keep 0 gives alpha 0, which fades out the top edge of a split side.
        int alpha = (int) (a * global * keep * 255.0f + 0.5f);
        output[o + 5] = (alpha << 24) | ((int) (b * 255.0f + 0.5f) << 16)
                | ((int) (g * 255.0f + 0.5f) << 8) | (int) (r * 255.0f + 0.5f);
        return o + stride;
    }

    // Shades the vertices in place: the color by face direction and by height within the quad,
    // the alpha by the configured opacity.
    private static boolean shadeByNormal(BufferBuilder buffer, LivingHorizonsConfig cfg) {
        if (Exclusions.active()) {
            return false;
        }
        float opacity = (float) cfg.cloudOpacity;
        // No shading and full opacity would leave every byte unchanged.
        if (!cfg.cloudShading && opacity >= 1.0f) {
            return false;
        }
        VertexFormat format = buffer.func_178973_g();
        if (!format.func_177346_d() || !format.func_177350_b()) {
            return false;
        }
        ByteBuffer data = buffer.func_178966_f();
        // Stride in bytes here. The float y is at byte 4.
        int stride = format.func_177338_f();
        int colorOffset = format.func_177340_e();
        int normalOffset = format.func_177342_c();
        int vertices = buffer.func_178989_h();
        for (int v = 0; v + 3 < vertices; v += 4) {
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int q = v; q < v + 4; q++) {
                float y = data.getFloat(q * stride + 4);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
            for (int q = v; q < v + 4; q++) {
                int base = q * stride;
                int c = base + colorOffset;
                float r = (data.get(c) & 255) / 255.0f;
                float g = (data.get(c + 1) & 255) / 255.0f;
                float b = (data.get(c + 2) & 255) / 255.0f;
                float a = (data.get(c + 3) & 255) / 255.0f;
                if (cfg.cloudShading) {
                    int nx = data.get(base + normalOffset);
                    int ny = data.get(base + normalOffset + 1);
                    float below = ny < 0 ? 0.7f : (ny > 0 ? 1.0f : (nx != 0 ? 0.9f : 0.8f));
                    // Bottom faces count as height 0 and top faces as 1. A flat side quad gets
                    // 0.5.
                    float height = ny < 0 ? 0.0f
                            : ny > 0 ? 1.0f
                            : maxY > minY ? (data.getFloat(base + 4) - minY) / (maxY - minY) : 0.5f;
                    r = Mth.clamp(r / below * Mth.lerp(height, 0.6f, 1.03f), 0.0f, 1.0f);
                    g = Mth.clamp(g / below * Mth.lerp(height, 0.66f, 1.02f), 0.0f, 1.0f);
                    b = Mth.clamp(b / below * Mth.lerp(height, 0.78f, 1.0f), 0.0f, 1.0f);
                }
                data.put(c, (byte) (int) (r * 255.0f + 0.5f));
                data.put(c + 1, (byte) (int) (g * 255.0f + 0.5f));
                data.put(c + 2, (byte) (int) (b * 255.0f + 0.5f));
                // Alpha is scaled in place, so running this twice on the same data scales it
                // twice.
                data.put(c + 3, (byte) (int) (a * opacity * 255.0f + 0.5f));
            }
        }
        // Always false, since no fade is applied in place.
        return false;
    }

    private static boolean plain(LivingHorizonsConfig cfg) {
        // Nothing to rebuild: excluded, or the natural height with no fade.
        return Exclusions.active() || (cfg.cloudHeight <= 4 && cfg.cloudFade <= 0.0);
    }
}
