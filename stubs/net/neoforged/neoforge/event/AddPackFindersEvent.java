/* Stand-in for the host: written from this project's calls. */
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    /** One built-in pack the event was asked to offer. */
    public record Finder(Identifier location, PackType type, Component title, PackSource source, boolean alwaysActive,
            Pack.Position position) {
    }

    private final PackType packType;
    private final List<Finder> finders = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    /**
     * This stub only records the request, while NeoForge builds the pack from the mod's files and
     * adds it as a repository source.
     */
    public void addPackFinders(Identifier location, PackType type, Component title, PackSource source, boolean alwaysActive,
            Pack.Position position) {
        // Only finders of the pass's own pack type are kept.
        if (type == packType) {
            finders.add(new Finder(location, type, title, source, alwaysActive, position));
        }
    }

    public List<Finder> finders() {
        return List.copyOf(finders);
    }

    public PackType getPackType() {
        return packType;
    }
}
