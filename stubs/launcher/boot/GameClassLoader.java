/* Stand-in for the host: written from this project's calls. */
package launcher.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The game's class loader, as the mod loaders have one: it defines every class of the class path itself
 * (child first), passed through Mixin's transformer, and leaves the JDK, Mixin, ASM, MixinExtras, this
 * package and the test runner to its parent. Installed as the system class loader
 * ({@code -Djava.system.class.loader=launcher.boot.GameClassLoader -Xshare:off}); Mixin starts when it
 * defines its first class, with the mixin configs that the mods' {@code fabric.mod.json} and
 * {@code META-INF/neoforge.mods.toml} name. With {@code -Dlauncher.sodium=false} Sodium's classes are absent, as in
 * a game without Sodium installed.
 */
public final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.",
            "com.llamalad7.", "launcher.boot.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven."};
    private static final Pattern CONFIG = Pattern.compile("\"?(?:mixins|config)\"?\\s*[:=]\\s*\\[?\\s*\"([^\"]+)\"");
    /** The mixins applied so far, per target class, as Mixin reports them. */
    static final Map<String, List<String>> APPLIED = Collections.synchronizedMap(new TreeMap<>());
    static GameClassLoader instance;
    private static volatile IMixinTransformer transformer;
    private static boolean booting;

    static {
        registerAsParallelCapable();
    }

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
        instance = this;
    }

    /** The mixins applied so far, per target class. */
    public static Map<String, List<String>> appliedMixins() {
        synchronized (APPLIED) {
            return new TreeMap<>(APPLIED);
        }
    }

    static void offer(IMixinTransformer created) {
        transformer = created;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null) {
                if (absent(name)) throw new ClassNotFoundException(name);
                byte[] bytes = isParentFirst(name) ? null : classBytes(name, true);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                boot();
                if (transformer != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                found = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(found);
            }
            return found;
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    private static boolean absent(String name) {
        return name.startsWith("net.caffeinemc.") && !Boolean.parseBoolean(System.getProperty("launcher.sodium", "true"));
    }

    /** The class file's bytes from the class path (classPathOnly: not the JDK's), or null. */
    byte[] classBytes(String name, boolean classPathOnly) {
        if (absent(name)) return null;
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null || classPathOnly && url.getProtocol().equals("jrt")) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts Mixin once, on the client side, at the default phase, with every mod's mixin config. */
    private static synchronized void boot() {
        if (booting) return;
        booting = true;
        try {
            MixinBootstrap.init();
            MixinExtrasBootstrap.init();
            configs().forEach(Mixins::addConfiguration);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin could not start", e);
        }
    }

    /** The mixin configs named by the mod descriptors on the class path. */
    private static Set<String> configs() {
        Set<String> configs = new LinkedHashSet<>();
        for (String descriptor : List.of("fabric.mod.json", "META-INF/neoforge.mods.toml")) {
            try {
                for (URL url : Collections.list(instance.getParent().getResources(descriptor))) {
                    try (InputStream in = url.openStream()) {
                        Matcher m = CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (m.find()) configs.add(m.group(1));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return configs;
    }
}
