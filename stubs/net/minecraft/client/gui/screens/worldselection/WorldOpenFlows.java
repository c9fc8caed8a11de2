/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

import org.jspecify.annotations.Nullable;

/** Takes requests to open or create singleplayer worlds; the stand-in has no server to load them into. */
public class WorldOpenFlows {
    /** One request, with the settings a fresh world was asked for (null when an existing world is opened). */
    public record Request(String levelId, @Nullable LevelSettings settings, @Nullable WorldOptions options,
            @Nullable Function<HolderLookup.Provider, WorldDimensions> dimensions, @Nullable Screen parent) {
    }

    public final List<Request> requests = new ArrayList<>();

    public void openWorld(String levelId, Runnable onCancel) {
        requests.add(new Request(levelId, null, null, null, null));
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, @Nullable Screen parent) {
        requests.add(new Request(levelId, settings, options, dimensions, parent));
    }
}
