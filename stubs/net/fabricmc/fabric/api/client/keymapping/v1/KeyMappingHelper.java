/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        REGISTERED.add(key);
        return key;
    }

    /** The keys registered so far, for the loader to add to the options. */
    public static List<KeyMapping> registered() {
        return List.copyOf(REGISTERED);
    }
}
