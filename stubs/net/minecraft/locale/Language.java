/* Stand-in for the host: written from this project's calls. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

import org.jspecify.annotations.Nullable;

/** The en_us translations: each namespace's assets/<namespace>/lang/en_us.json, from the top selected pack that has one. */
public final class Language {
    private static @Nullable Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    /** Loaded on first use after a start or a resource reload. */
    public static Language getInstance() {
        // Read lazily on first use here; the game's Language.getInstance only returns the instance
        // the client installed and reads no files itself.
        if (instance == null) {
            Language language = new Language();
            Map<?, Resource> files = Minecraft.getInstance().getResourceManager()
                    .listResources("lang", id -> id.getPath().equals("lang/en_us.json"));
            for (Resource file : files.values()) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(file.readAllAsString()).getAsJsonObject().entrySet()) {
                        language.entries.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            instance = language;
        }
        return instance;
    }

    /** The packs changed: the translations are read again on next use. */
    public static void reload() {
        instance = null;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
