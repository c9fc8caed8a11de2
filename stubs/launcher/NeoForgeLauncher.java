/* Stand-in for the host: written from this project's calls. */
package launcher;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * NeoForge's loader part of the start: the mod named by META-INF/neoforge.mods.toml, its @Mod class
 * constructed with a mod event bus and a container, then its key and pack finder events.
 */
public final class NeoForgeLauncher {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";

    private NeoForgeLauncher() {
    }

    public static void start(Minecraft mc) throws Exception {
        FMLPaths.loadAbsolutePaths(mc.gameDirectory.toPath());
        URL url = NeoForgeLauncher.class.getClassLoader().getResource(TOML);
        if (url == null) throw new IllegalStateException("No " + TOML + " on the class path");
        String toml;
        try (InputStream in = url.openStream()) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first modId in the file is used, so a second [[mods]] entry is never loaded,
        // while NeoForge loads every mod that a mods.toml declares.
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!modId.find()) throw new IllegalStateException("No modId in " + url);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId.group(1));
        ModList.get().add(container);
        // The @Mod class needs a public constructor taking exactly (IEventBus, ModContainer),
        // while NeoForge also accepts constructors that take other subsets of the bus, the
        // container and the Dist.
        modClass(url, modId.group(1)).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        RegisterKeyMappingsEvent keyEvent = modBus.post(new RegisterKeyMappingsEvent());
        List<KeyMapping> keys = new ArrayList<>(List.of(mc.options.keyMappings));
        keys.addAll(keyEvent.keys());
        mc.options.keyMappings = keys.toArray(KeyMapping[]::new);
        // Each pack finder offers the mod's folder of that path as the pack "mod/<namespace>:<path>".
        PackRepository packs = mc.getResourcePackRepository();
        // Posted only for client resources, while NeoForge also posts this event for server data
        // packs.
        for (AddPackFindersEvent.Finder finder : modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).finders()) {
            packs.register("mod/" + finder.location(), finder.location().getPath());
        }
        packs.setSelected(mc.options.resourcePacks);
        mc.options.updateResourcePacks(packs);
    }

    /** The class of the mod's own class path entry that is annotated @Mod(id). */
    private static Class<?> modClass(URL toml, String id) throws Exception {
        String uri = toml.toString();
        Path dir = uri.startsWith("jar:")
                ? FileSystems.newFileSystem(URI.create(uri.substring(0, uri.indexOf("!/"))), Map.of()).getPath("/")
                : Path.of(URI.create(uri.substring(0, uri.length() - TOML.length())));
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (a.desc.equals(MOD) && a.values != null && id.equals(a.values.get(a.values.indexOf("value") + 1))) return Class.forName(node.name.replace('/', '.'));
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + id + "\") class beside " + toml);
    }
}
