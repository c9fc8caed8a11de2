/*
 * Serves a resource pack straight from a directory tree on disk, mapping every lookup to a file
 * under one root. Lookups go through resolve, which splits slash-separated strings into single
 * path segments, and the listing method rebuilds slash-joined resource paths with joined. Each
 * returned stream belongs to the caller, and close releases nothing.
 */
package dev.norvatec.livinghorizons.compat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.IResourcePack;
import net.minecraft.resources.ResourcePack;
import net.minecraft.resources.ResourcePackType;
import net.minecraft.resources.data.IMetadataSectionSerializer;
import net.minecraft.util.ResourceLocation;

public final class FolderPack implements IResourcePack {
    private final String name;
    private final Path root;

    public FolderPack(String name, Path root) {
        this.name = name;
        this.root = root;
    }

    /**
     * Each argument may itself contain slashes and is resolved one segment at a time, so
     * resolve("assets", "ns", "textures/a.png") gives root/assets/ns/textures/a.png whatever the
     * platform's separator.
     */
    private Path resolve(String... parts) {
        Path path = root;
        for (String part : parts) {
            for (String piece : part.split("/")) {
                path = path.resolve(piece);
            }
        }
        return path;
    }

    @Override
    public InputStream func_195763_b(String file) throws IOException {
        return Files.newInputStream(resolve(file));
    }

    @Override
    public InputStream func_195761_a(ResourcePackType type, ResourceLocation id) throws IOException {
        // The path is the type's segment, then the id's two parts in that order, which is the same
        // layout the listing method walks.
        return Files.newInputStream(resolve(type.func_198956_a(), id.func_110624_b(), id.func_110623_a()));
    }

    @Override
    public Collection<ResourceLocation> func_225637_a_(ResourcePackType type, String namespace, String path, int maxDepth, Predicate<String> filter) {
        // base stays above start so that relativizing a found file keeps the searched path in the
        // id; base/models/x.json becomes models/x.json.
        Path base = resolve(type.func_198956_a(), namespace);
        Path start = base.resolve(path);
        // A missing start, or a start that is not a directory, yields an empty list rather than an
        // error.
        if (!Files.isDirectory(start)) {
            return new ArrayList<>();
        }

        List<ResourceLocation> out = new ArrayList<>();
        // maxDepth limits how far below start the walk descends, and the filter sees only the bare
        // file name.
        try (Stream<Path> files = Files.walk(start, maxDepth)) {
            files.filter(file -> Files.isRegularFile(file))
                    .filter(p -> filter.test(p.getFileName().toString()))
                    .forEach(p -> out.add(new ResourceLocation(namespace, joined(base.relativize(p)))));
        } catch (IOException ignored) {
        }
        return out;
    }

    private static String joined(Path relative) {
        StringBuilder out = new StringBuilder();
        for (Path part : relative) {
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(part.getFileName().toString());
        }
        return out.toString();
    }

    @Override
    public boolean func_195764_b(ResourcePackType type, ResourceLocation id) {
        return Files.isRegularFile(resolve(type.func_198956_a(), id.func_110624_b(), id.func_110623_a()));
    }

    @Override
    public Set<String> func_195759_a(ResourcePackType type) {
        Set<String> out = new HashSet<>();
        // Each immediate subdirectory of the type's folder is reported as a namespace, and plain
        // files are skipped.
        Path dir = resolve(type.func_198956_a());
        if (Files.isDirectory(dir)) {
            try (Stream<Path> children = Files.list(dir)) {
                children.filter(child -> Files.isDirectory(child))
                        .forEach(p -> out.add(p.getFileName().toString().replace("/", "")));
            } catch (IOException ignored) {
            }
        }
        return out;
    }

    @Override
    public <T> T func_195760_a(IMetadataSectionSerializer<T> serializer) throws IOException {
        // Metadata is read from pack.mcmeta at the root, and the stream is closed once the
        // serializer returns.
        try (InputStream in = func_195763_b("pack.mcmeta")) {
            return ResourcePack.func_195770_a(serializer, in);
        }
    }

    @Override
    public String func_195762_a() {
        return name;
    }

    @Override
    public void close() {
    }
}
