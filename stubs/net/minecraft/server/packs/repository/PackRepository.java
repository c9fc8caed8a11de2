/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ids of the packs that can be selected, each with the class path folder holding its files ("" for the
 * game's own "vanilla" pack, always available and selected), and the selected ones in order, bottom first.
 */
public class PackRepository {
    private final Map<String, String> available = new LinkedHashMap<>(Map.of("vanilla", ""));
    private final List<String> selected = new ArrayList<>(List.of("vanilla"));

    public Collection<String> getAvailableIds() {
        return Collections.unmodifiableSet(available.keySet());
    }

    public Collection<String> getSelectedIds() {
        return Collections.unmodifiableList(selected);
    }

    /** Makes a pack available, its files under the given class path folder. */
    public void register(String id, String root) {
        available.put(id, root);
    }

    /** The selection becomes "vanilla" and the available ones of the ids, in order. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.add("vanilla");
        ids.stream().filter(id -> !selected.contains(id)).filter(available::containsKey).distinct().forEach(selected::add);
    }

    /** The class path folders of the selected packs, top first. */
    public List<String> selectedRoots() {
        return selected.reversed().stream().map(available::get).toList();
    }

    public boolean addPack(String id) {
        if (!available.containsKey(id) || selected.contains(id)) {
            return false;
        }
        selected.add(id);
        return true;
    }

    public boolean removePack(String id) {
        // Removing "vanilla" works here and keeps it out until the next setSelected, while the
        // game keeps required packs such as vanilla always selected.
        return selected.remove(id);
    }
}
