/* Stand-in for the host: written from this project's calls. */
package launcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;

/** Fabric Loader's part of the start: every fabric.mod.json on the class path, its entrypoints, keys and packs. */
public final class FabricLauncher {
    private FabricLauncher() {
    }

    public static void start(Minecraft mc) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(mc.gameDirectory.toPath());
        for (URL url : Collections.list(FabricLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            loader.addMod(mod.get("id").getAsString(), new ModContainer() { });
            // A fabric.mod.json without an entrypoints object fails here; Fabric Loader allows
            // one.
            for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                for (JsonElement name : entry.getValue().getAsJsonArray()) {
                    // Takes each entry as a class name built with its no-argument constructor;
                    // Fabric Loader also accepts Class::member references and objects naming an
                    // adapter.
                    loader.addEntrypoint(entry.getKey(), Class.forName(name.getAsString()).getConstructor().newInstance());
                }
            }
        }
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        List<KeyMapping> keys = new ArrayList<>(List.of(mc.options.keyMappings));
        keys.addAll(KeyMappingHelper.registered());
        mc.options.keyMappings = keys.toArray(KeyMapping[]::new);
        // Built-in packs come from resourcepacks/<path> of the mod; a default-enabled one is selected at the first
        // start that offers it (the game directory keeps the record), then left to the user.
        PackRepository packs = mc.getResourcePackRepository();
        List<String> selected = new ArrayList<>(mc.options.resourcePacks);
        Path record = mc.gameDirectory.toPath().resolve(".fabric/enabled_default_packs.txt");
        Set<String> enabled = new LinkedHashSet<>(Files.exists(record) ? Files.readAllLines(record) : List.of());
        for (ResourceLoader.BuiltinPack pack : ResourceLoader.builtinPacks()) {
            packs.register(pack.id().toString(), "resourcepacks/" + pack.id().getPath());
            if (pack.activation() == PackActivationType.DEFAULT_ENABLED && enabled.add(pack.id().toString())
                    && !selected.contains(pack.id().toString())) {
                selected.add(pack.id().toString());
            }
        }
        Files.createDirectories(record.getParent());
        Files.write(record, enabled);
        packs.setSelected(selected);
        mc.options.updateResourcePacks(packs);
    }
}
