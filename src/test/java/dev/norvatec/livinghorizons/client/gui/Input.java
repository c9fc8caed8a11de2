/*
 * Drives whatever screen is open the way a player would. frame() renders once and returns the GUI
 * extractor with the texts and blits it recorded. The mouse and key helpers call the client's
 * MouseHandler and KeyboardHandler directly. button() and row() render first, so widget positions
 * are those of the last frame, and callers usually click the returned widget at its centre.
 * Everything goes through Minecraft.getInstance(), so a client must already be running.
 */
package dev.norvatec.livinghorizons.client.gui;

import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;

/** Drives the open screen the way a player does: frames, the mouse and the keyboard. */
final class Input {
    private Input() {
    }

    static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** Renders one frame and returns what its GUI drew. */
    static GuiGraphicsExtractor frame() {
        mc().gameRenderer.render(mc().getDeltaTracker(), true);
        return mc().gameRenderer.gui;
    }

    static List<String> texts() {
        // Each call renders a fresh frame, so the texts reflect the current state.
        return frame().texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    static void moveTo(double x, double y) {
        mc().mouseHandler.onMove(x, y);
    }

    static void click(double x, double y) {
        // The pointer moves first so the press and release of button 0 land on that point.
        moveTo(x, y);
        mc().mouseHandler.onButton(0, MouseHandler.PRESS);
        mc().mouseHandler.onButton(0, MouseHandler.RELEASE);
    }

    static void click(AbstractWidget widget) {
        // Aims at the centre; for a widget at x 100 with width 150, that is x 175.0.
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    static void press(int key) {
        mc().keyboardHandler.keyPress(key, KeyboardHandler.PRESS);
        mc().keyboardHandler.keyPress(key, KeyboardHandler.RELEASE);
    }

    /** The screen's button whose label starts with the text, as last drawn. */
    static Button button(String label) {
        frame();
        // A prefix match lets "Preset" find "Preset: Balanced". The first match in children order
        // wins, and a missing button fails with its label.
        return mc().gui.screen().children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().startsWith(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    static SettingsList list() {
        return mc().gui.screen().children().stream().filter(SettingsList.class::isInstance).map(SettingsList.class::cast)
                .findFirst().orElseThrow();
    }

    /** Where the list draws its row i at the present scroll (rows are 22 px tall). */
    static int top(SettingsList list, int i) {
        // For example, a list y of 40, row 3 and a scroll of 30 give 40 + 66 − 30 = 76. The scroll
        // is cut to an int.
        return list.getY() + i * 22 - (int) list.scrollAmount();
    }

    /** The widget of the option's row (an id list's edit box), scrolled into view with the mouse wheel and drawn. */
    static AbstractWidget row(String key) {
        SettingsList list = list();
        List<SettingsList.Row> rows = list.children();
        // Searches from the last row backwards. A key that no row has ends in an
        // IndexOutOfBoundsException.
        int i = rows.size() - 1;
        while (!key.equals(rows.get(i).key)) i--;
        // The pointer rests over the list so the wheel events go to it.
        moveTo(list.getX() + 20, list.getY() + 20);
        // Scrolls one notch up while the row starts above the list, and one notch down while its
        // 22 px run past the bottom. The loop stops once the whole row is in view.
        for (int top; ; ) {
            top = top(list, i);
            if (top < list.getY()) mc().mouseHandler.onScroll(1);
            else if (top + 22 > list.getY() + list.getHeight()) mc().mouseHandler.onScroll(-1);
            else break;
        }
        // Renders so that the widget's position matches the new scroll.
        frame();
        return rows.get(i).widget;
    }
}
