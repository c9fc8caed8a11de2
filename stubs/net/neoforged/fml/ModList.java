/* Stand-in for the host: written from this project's calls. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

/** The mods the loader constructed. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the loader for each mod it constructs; a later container of the same id replaces the earlier. */
    public void add(ModContainer container) {
        mods.removeIf(mod -> mod.getModId().equals(container.getModId()));
        mods.add(container);
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        mods.forEach(mod -> action.accept(mod.getModId(), mod));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
