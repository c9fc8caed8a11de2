/* Stand-in for the host: written from this project's calls. */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /**
     * Only recorded here; NeoForge adds the key to the game's key options.
     */
    public void register(KeyMapping key) {
        keys.add(key);
    }

    public List<KeyMapping> keys() {
        return List.copyOf(keys);
    }
}
