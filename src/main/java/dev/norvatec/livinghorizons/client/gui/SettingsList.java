/*
 * Holds a scrolling list of option widgets and centred header rows at a fixed logical width, and
 * reports the option id under the mouse or in focus so a preview can follow it. Each row carries
 * either a widget or a header text. Widgets are moved to their row's content position every time
 * they are drawn, so scrolling needs no further bookkeeping.
 */
package dev.norvatec.livinghorizons.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public final class SettingsList extends ContainerObjectSelectionList<SettingsList.Row> {
    private static final int ROW_HEIGHT = 22;
    private int rowWidth = 200;

    public SettingsList(Minecraft minecraft, int width, int height, int y) {
        super(minecraft, width, height, y, ROW_HEIGHT);
    }

    /** Positions and sizes the list and sets the width rows are drawn at. */
    public void place(int x, int y, int width, int height, int rowWidth) {
        this.rowWidth = rowWidth;
        updateSizeAndPosition(width, height, y);
        this.setX(x);
    }

    public void add(AbstractWidget widget, @Nullable String key) {
        // The width is set only at add time, so widgets added before place keep the earlier width,
        // 200 by default.
        widget.setWidth(rowWidth);
        addEntry(new Row(widget, null, key));
    }

    public void addHeader(Component text) {
        addEntry(new Row(null, text, null));
    }

    /** Option id of the hovered row, or null over headers or empty space. */
    public @Nullable String keyAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return null;
        }
        Row row = getEntryAtPosition(mouseX, mouseY);
        // The widget itself must be under the mouse, not merely its row, so header rows, which
        // carry no widget or key, and gaps beside a narrower widget return null.
        if (row != null && row.key != null && row.widget != null && row.widget.isMouseOver(mouseX, mouseY)) {
            return row.key;
        }
        return null;
    }

    /** Option id of the row holding keyboard focus, if any. */
    public @Nullable String focusedKey() {
        Row row = getFocused();
        return row == null ? null : row.key;
    }

    /** Commits values that sliders still hold unapplied. */
    public void applyUnsavedChanges() {
        for (Row row : children()) {
            if (row.widget instanceof OptionInstance.OptionInstanceSliderButton<?> slider) {
                // Other widget types are left untouched.
                slider.applyUnsavedValue();
            }
        }
    }

    /** Logical row width, independent of the list's width. */
    public int getRowWidth() {
        return rowWidth;
    }

    /** Keep the scrollbar past the row's right edge rather than overlapping the widgets. */
    @Override
    protected int scrollBarX() {
        // Measured from the row's left edge, so the bar sits 4 px past the rows even when the list
        // itself is wider.
        return getRowLeft() + rowWidth + 4;
    }

    public static final class Row extends ContainerObjectSelectionList.Entry<Row> {
        /**
         * The list's add methods set exactly one of widget and header; key is set only on widget
         * rows given an option id.
         */
        final @Nullable AbstractWidget widget;
        private final @Nullable Component header;
        final @Nullable String key;

        Row(@Nullable AbstractWidget widget, @Nullable Component header, @Nullable String key) {
            this.widget = widget;
            this.header = header;
            this.key = key;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            draw(graphics, getContentX(), getContentY(), getContentWidth(), mouseX, mouseY, partialTick);
        }

        private void draw(GuiGraphicsExtractor graphics, int left, int top, int width, int mouseX, int mouseY, float partialTick) {
            if (widget != null) {
                // Repositioned on every draw because the row's content position moves as the list
                // scrolls.
                widget.setX(left);
                widget.setY(top);
                widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            } else if (header != null) {
                Font font = Minecraft.getInstance().font;
                // Centred horizontally and 7 px down within the 22 px row.
                int x = left + (width - font.width(header)) / 2;
                graphics.text(font, header, x, top + 7, 0xFFFFFFFF);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Header rows expose no children or narratables, so they take no input and are not
            // narrated.
            return widget == null ? List.of() : List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return widget == null ? List.of() : List.of(widget);
        }
    }
}
