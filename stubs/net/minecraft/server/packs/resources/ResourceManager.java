/* Stand-in for the host: written from this project's calls. */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

/** Finds resources as assets/<namespace>/<path> in the selected packs' class path folders, top pack first. */
public class ResourceManager {
    private final PackRepository packs;

    public ResourceManager(PackRepository packs) {
        this.packs = packs;
    }

    public Optional<Resource> getResource(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        for (String root : packs.selectedRoots()) {
            URL url = ResourceManager.class.getClassLoader().getResource(root.isEmpty() ? path : root + "/" + path);
            if (url != null) return Optional.of(new Resource(url));
        }
        return Optional.empty();
    }

    /** Every resource under assets/<namespace>/<directory>/ in the selected packs, top pack first, that the filter takes. */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        for (String root : packs.selectedRoots()) {
            String assets = (root.isEmpty() ? "" : root + "/") + "assets/";
            try {
                for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(assets))) {
                    for (String entry : entries(url)) {
                        int slash = entry.indexOf('/');
                        if (slash < 0 || !entry.startsWith(directory + "/", slash + 1)) continue;
                        Identifier id = Identifier.fromNamespaceAndPath(entry.substring(0, slash), entry.substring(slash + 1));
                        if (filter.test(id)) found.putIfAbsent(id, new Resource(new URL(url, entry)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** The paths of the files below a class path folder, in a directory or a jar, relative to it. */
    private static List<String> entries(URL folder) throws IOException {
        List<String> paths = new ArrayList<>();
        if (folder.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) folder.openConnection();
            connection.setUseCaches(false);
            String prefix = connection.getEntryName() + "/";
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.isDirectory() && entry.getName().startsWith(prefix)) paths.add(entry.getName().substring(prefix.length()));
                }
            }
        } else {
            try {
                Path base = Path.of(folder.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(Files::isRegularFile).forEach(f -> paths.add(base.relativize(f).toString().replace('\\', '/')));
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return paths;
    }

    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.getNamespace() + ":" + id.getPath()));
    }
}
