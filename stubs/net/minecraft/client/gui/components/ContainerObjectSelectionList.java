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

/**
 * A scrolling list of rows of equal height, laid out top-down from the list's top less the scroll and centred at
 * the row width. Mouse input goes to the widgets of the row under the mouse, keys to the focused row's widget.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private static final int SCROLLBAR_WIDTH = 6;

    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private @Nullable E focused;
    private double scrollAmount;

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, null);
        this.itemHeight = itemHeight;
    }

    public void updateSizeAndPosition(int width, int height, int y) {
        this.width = width;
        this.height = height;
        this.y = y;
        setScrollAmount(scrollAmount);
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

    public double scrollAmount() {
        return scrollAmount;
    }

    /** Clamped between the top and the scroll that shows the last row at the bottom. */
    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0.0, Math.max(0, children.size() * itemHeight - height));
    }

    private int rowTop(int index) {
        return y + index * itemHeight - (int) scrollAmount;
    }

    /** Rows wholly inside the list are drawn; a scroll bar is drawn when they do not all fit. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            // Rows that are partly out of view are skipped entirely, whereas the real list clips
            // them and draws their visible parts.
            if (top < y || top + itemHeight > y + height) {
                continue;
            }
            E entry = children.get(i);
            entry.place(left, top, getRowWidth());
            boolean hovered = isHovered && mouseY >= top && mouseY < top + itemHeight;
            entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
        }
        if (children.size() * itemHeight > height) {
            // The scroll bar is a plain black strip with no thumb, unlike the real list's sprite
            // scroller.
            graphics.fill(scrollBarX(), y, scrollBarX() + SCROLLBAR_WIDTH, y + height, 0xFF000000);
        }
    }

    /** The row at the point's height, drawn or not; null past the first or last row. */
    protected @Nullable E getEntryAtPosition(double mouseX, double mouseY) {
        int index = (int) Math.floor((mouseY - y + (int) scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /** The row under the mouse becomes the focused one when one of its widgets takes the click. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null) {
            for (GuiEventListener child : entry.children()) {
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    setFocusedEntry(entry, child);
                    break;
                }
            }
        }
        return true;
    }

    private void setFocusedEntry(@Nullable E entry, @Nullable GuiEventListener child) {
        if (focused != null && focused.focusedChild != null) {
            focused.focusedChild.setFocused(false);
        }
        focused = entry;
        if (entry != null) {
            entry.focusedChild = child;
            if (child != null) child.setFocused(true);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) setFocusedEntry(null, null);
    }

    private @Nullable GuiEventListener focusedChild() {
        return focused == null ? null : focused.focusedChild;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return focusedChild() != null && focusedChild().mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        return focusedChild() != null && focusedChild().mouseDragged(mouseX, mouseY, button);
    }

    /** One notch scrolls half a row. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return focusedChild() != null && focusedChild().keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        return focusedChild() != null && focusedChild().charTyped(character, modifiers);
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int x;
        private int y;
        private int width;
        @Nullable GuiEventListener focusedChild;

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
