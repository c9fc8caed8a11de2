/*
 * Draws the settings preview for one option id: a dark panel, then an animated clip looked up
 * through the shared-clip table, then the option's translated name and wrapped tooltip below it.
 * Each clip's frame count is read once from its PNG header and cached by clip name until forget
 * clears the cache, so a missing texture is looked up only once. A clip with exactly two frames
 * becomes an on/off comparison with a movable divider; any other count loops its frames by
 * wall-clock time.
 */
package dev.norvatec.livinghorizons.client.gui;

import dev.norvatec.livinghorizons.LivingHorizons;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Preview panel for the settings menu: the clip matching an option, followed by its name and description. Each clip is a
 * vertical strip of stacked 384x216 frames, played back at 10 frames per second.
 */
final class PreviewPanel {
    private static final int FRAME_W = 384;
    private static final int FRAME_H = 216;
    private static final int FPS = 10;
    /**
     * Maps an option id to the clip it shows; ids not listed use their own name as the clip name.
     */
    private static final Map<String, String> SHARED = Map.ofEntries(
            // several options demonstrate the same effect, so they share its clip
            Map.entry("fog_strength", "depth_fog"),
            Map.entry("aerial_strength", "aerial_perspective"),
            Map.entry("ground_fog_density", "ground_fog"),
            Map.entry("biome_fog_density", "biome_fog"),
            Map.entry("cave_darkness", "cave_fog"),
            Map.entry("grade_strength", "color_grading"),
            Map.entry("shadow_strength", "contact_shadows"),
            Map.entry("glare_strength", "sun_glare"),
            Map.entry("light_warmth", "warm_light"),
            Map.entry("vignette_strength", "vignette"),
            Map.entry("ripple_amount", "water_ripples"),
            Map.entry("tuft_density", "grass_tufts"),
            Map.entry("mini_flowers", "grass_tufts"),
            Map.entry("tuft_rotation", "grass_tufts"),
            Map.entry("tuft_size_variation", "grass_tufts"),
            Map.entry("tuft_distance", "grass_tufts"),
            Map.entry("pebble_amount", "pebbles"),
            Map.entry("fallen_leaf_amount", "fallen_leaves"),
            Map.entry("cloud_opacity", "cloud_shading"),
            Map.entry("living_world", "plant_sway"),
            Map.entry("life_amount", "butterflies"));

    /**
     * An empty Optional records a missing or unreadable clip, because computeIfAbsent stores
     * nothing for a null result and would retry on every draw.
     */
    private static final Map<String, Optional<Integer>> FRAMES = new HashMap<>();

    private PreviewPanel() {
    }

    static void draw(GuiGraphicsExtractor graphics, Font font, @Nullable String key, int x, int y, int width, int height,
            int mouseX, int mouseY) {
        // The background is drawn even for a null key, which leaves just the empty panel.
        graphics.fill(x, y, x + width, y + height, 0x66000000);
        if (key == null) {
            return;
        }
        String clip = SHARED.getOrDefault(key, key);
        int frames = frames(clip);
        int textTop = y + 6;  // no clip -> the text takes the panel's own top spacing
        if (frames > 0) {
            // Fits the clip to the panel width less 6 px margins, then caps its height at three
            // fifths of the usable height and rebuilds the width from that height. A 200x300 panel
            // gives w 188, h 105 (under the cap of 172); a 200x150 panel caps h at 82, giving w
            // 145.
            int w = width - 12;
            int h = w * FRAME_H / FRAME_W;
            int cap = (height - 12) * 3 / 5;  // clips stay small: plenty of room left for the description
            if (h > cap) {
                h = cap;
                w = h * FRAME_W / FRAME_H;
            }
            int ix = x + (width - w) / 2;
            int iy = y + 6;
            graphics.fill(ix - 1, iy - 1, ix + w + 1, iy + h + 1, 0xFF000000);
            long now = System.currentTimeMillis();
            var texture = texture(clip);
            if (frames == 2) {
                // exactly two frames: a before/after divider. The mouse holds the line; untouched, it
                // wanders across the panel so both sides are shown.
                boolean over = mouseX >= ix && mouseX < ix + w && mouseY >= iy && mouseY < iy + h;
                int split = over
                        ? mouseX - ix
                        : Math.round(w * (0.5f + 0.38f * (float) Math.sin(now / 1100.0)));
                // The whole width first shows the upper frame; the part right of the divider is
                // then redrawn from the lower frame, starting at the matching source column u so
                // both halves line up.
                blit(graphics, texture, ix, iy, w, h, 0, FRAME_W, 0, FRAME_H * 2);
                if (split < w) {
                    float u = split * (float) FRAME_W / w;
                    blit(graphics, texture, ix + split, iy, w - split, h, u,
                            Math.max(1, Math.round(FRAME_W - u)), FRAME_H, FRAME_H * 2);
                }
                graphics.fill(ix + split, iy, ix + split + 1, iy + h, -1);
                label(graphics, font, CommonComponents.OPTION_ON, ix + 2, iy + 2, 0xFF80FF80);
                Component off = CommonComponents.OPTION_OFF;
                label(graphics, font, off, ix + w - font.width(off) - 8, iy + 2, 0xFFFF8080);
            } else {
                // Tenths of a second since the epoch, wrapped by the frame count, so 8 frames loop
                // every 0.8 s regardless of frame rate.
                int frame = (int) (now * FPS / 1000 % frames);
                blit(graphics, texture, ix, iy, w, h, 0, FRAME_W, frame * FRAME_H, frames * FRAME_H);
            }
            textTop = iy + h + 8;  // a fixed gap below the clip
        }
        int textWidth = width - 12;
        text(graphics, font, Component.translatable("livinghorizons.options." + key), x + 6, textTop, -1);
        var lines = font.split(Component.translatable("livinghorizons.options." + key + ".tooltip"), textWidth);
        // Lines sit 10 px apart, starting 13 px below the name, and a line is dropped once its 9
        // px height would come within 4 px of the panel bottom.
        int lineY = textTop + 13;
        for (var line : lines) {
            if (lineY + 9 > y + height - 4) {
                break;
            }
            sequence(graphics, font, line, x + 6, lineY, 0xFFB0B0B0);
            lineY += 10;
        }
    }

    private static Identifier texture(String clip) {
        return Identifier.fromNamespaceAndPath("livinghorizons", "textures/gui/preview/" + clip + ".png");
    }

    /** Frame count of a clip's stacked strip, learned from its PNG header; 0 when the file is missing or unreadable. */
    private static int frames(String clip) {
        return FRAMES.computeIfAbsent(clip, c -> {
            var resource = Minecraft.getInstance().getResourceManager().getResource(texture(c));
            if (resource.isEmpty()) {
                return Optional.empty();
            }
            try (var in = resource.get().open()) {
                byte[] head = in.readNBytes(24);  // IHDR sits right after the 8-byte signature
                // The height is the big-endian int at bytes 20 to 23; a file shorter than 24 bytes
                // makes this index fail, and the catch treats it as unreadable.
                int height = (head[20] & 0xFF) << 24 | (head[21] & 0xFF) << 16 | (head[22] & 0xFF) << 8 | (head[23] & 0xFF);
                // An 864 px strip gives 4 frames; a strip shorter than one frame still counts as
                // 1, so a readable clip never reports 0.
                return Optional.of(Math.max(1, height / FRAME_H));
            } catch (IOException | ArrayIndexOutOfBoundsException e) {
                LivingHorizons.LOGGER.warn("Living Horizons: unreadable preview {}", c, e);
                return Optional.empty();
            }
        }).orElse(0);
    }

    /** Drops the cached frame counts. */
    static void forget() {
        // The next draw re-reads each clip's header.
        FRAMES.clear();
    }

    private static void label(GuiGraphicsExtractor graphics, Font font, Component label, int x, int y, int color) {
        // Dark backing 6 px wider than the text and 12 px tall, with the text inset 3 px and 2 px.
        graphics.fill(x, y, x + font.width(label) + 6, y + 12, 0xAA000000);
        text(graphics, font, label, x + 3, y + 2, color);
    }

    private static void blit(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int w, int h,
            float u, int uWidth, int v, int texHeight) {
        // The source region is uWidth wide and FRAME_H tall, taken from a texture FRAME_W wide and
        // texHeight tall, and stretched to w by h.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, w, h, uWidth, FRAME_H, FRAME_W, texHeight);
    }

    private static void text(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
    }

    private static void sequence(GuiGraphicsExtractor graphics, Font font, FormattedCharSequence text, int x, int y,
            int color) {
        graphics.text(font, text, x, y, color);
    }
}
