/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** The key it is bound to (the stand-in has no rebinding). */
    public int getDefaultKey() {
        return defaultKey;
    }

    /** A press counts as one click when the key goes from up to down. */
    public void setDown(boolean down) {
        // Clicks are counted inside setDown here; the game counts them in a separate static click
        // call made on each press.
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        private static final List<Category> REGISTERED = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            REGISTERED.add(category);
            return category;
        }
    }
}
