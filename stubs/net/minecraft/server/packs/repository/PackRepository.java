/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Ids of the packs that can be selected, and the selected ones in order. */
public class PackRepository {
    private final Set<String> available = new LinkedHashSet<>();
    private final List<String> selected = new ArrayList<>();

    public Collection<String> getAvailableIds() {
        return Collections.unmodifiableSet(available);
    }

    public Collection<String> getSelectedIds() {
        return Collections.unmodifiableList(selected);
    }

    public boolean addPack(String id) {
        if (!available.contains(id) || selected.contains(id)) {
            return false;
        }
        selected.add(id);
        return true;
    }

    public boolean removePack(String id) {
        return selected.remove(id);
    }
}
