/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import org.jspecify.annotations.Nullable;

/** A list of rows of equal height, laid out top-down from the list's top and centred at the row width. */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int SCROLLBAR_WIDTH = 6;

    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private @Nullable E focused;

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, null);
        this.itemHeight = itemHeight;
    }

    public void updateSizeAndPosition(int width, int height, int y) {
        this.width = width;
        this.height = height;
        this.y = y;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public List<E> children() {
        return Collections.unmodifiableList(children);
    }

    public @Nullable E getFocused() {
        return focused;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x + width / 2 - getRowWidth() / 2;
    }

    protected int scrollBarX() {
        return x + width - SCROLLBAR_WIDTH;
    }

    /** Rows that fit inside the list are drawn; a scroll bar is drawn when they do not all fit. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        for (int i = 0; i < children.size(); i++) {
            int top = y + i * itemHeight;
            if (top + itemHeight > y + height) {
                break;
            }
            E entry = children.get(i);
            entry.place(left, top, getRowWidth());
            boolean hovered = isMouseOver(mouseX, mouseY) && mouseY >= top && mouseY < top + itemHeight;
            entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
        }
        if (children.size() * itemHeight > height) {
            graphics.fill(scrollBarX(), y, scrollBarX() + SCROLLBAR_WIDTH, y + height, 0xFF000000);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int x;
        private int y;
        private int width;

        void place(int x, int y, int width) {
            this.x = x;
            this.y = y;
            this.width = width;
        }

        public int getContentX() {
            return x;
        }

        public int getContentY() {
            return y;
        }

        public int getContentWidth() {
            return width;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();
    }
}
