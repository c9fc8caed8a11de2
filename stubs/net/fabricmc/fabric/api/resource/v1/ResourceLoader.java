/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {
    /** One built-in pack a mod asked for. */
    public record BuiltinPack(Identifier id, ModContainer container, Component name, PackActivationType activation) {
    }

    private static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();

    private ResourceLoader() {
    }

    /** False when a pack with the same id was registered before. */
    public static boolean registerBuiltinPack(Identifier id, ModContainer container, Component name, PackActivationType activation) {
        // Only a repeated id gives false here; Fabric also returns false when the mod holds no
        // such pack folder.
        if (BUILTIN_PACKS.stream().anyMatch(pack -> pack.id().equals(id))) {
            return false;
        }
        return BUILTIN_PACKS.add(new BuiltinPack(id, container, name, activation));
    }

    /** The packs registered so far, for the loader to offer to the client. */
    public static List<BuiltinPack> builtinPacks() {
        return List.copyOf(BUILTIN_PACKS);
    }
}
