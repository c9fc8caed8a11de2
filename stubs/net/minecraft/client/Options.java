/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));

    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, MOVEMENT);
    /** Every key mapping, the mods' ones added by their loader. */
    public KeyMapping[] keyMappings = {keyUp};
    public final List<String> resourcePacks = new ArrayList<>();
    public boolean pauseOnLostFocus = true;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> renderDistance = intOption("options.renderDistance", 2, 32, 12);
    private final OptionInstance<Integer> cloudRange = intOption("options.renderCloudsDistance", 2, 128, 128);
    private final OptionInstance<Boolean> hideLightningFlash = OptionInstance.createBoolean("options.hideLightningFlashes",
            OptionInstance.noTooltip(), false, value -> { });
    private final OptionInstance<CloudStatus> cloudStatus = enumOption("options.renderClouds", CloudStatus.values(), CloudStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = enumOption("options.particles", ParticleStatus.values(), ParticleStatus.ALL);
    private final File optionsFile;

    public Options(File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    /** Reads the key:value lines that save writes, when the file exists. */
    public void load() {
        if (!optionsFile.isFile()) return;
        // A malformed number or name throws out of load here; the game catches and logs failures
        // while loading its options.
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                String[] kv = line.split(":", 2);
                if (kv.length < 2) continue;
                String v = kv[1];
                switch (kv[0]) {
                    case "resourcePacks" -> {
                        resourcePacks.clear();
                        JsonParser.parseString(v).getAsJsonArray().forEach(id -> resourcePacks.add(id.getAsString()));
                    }
                    case "pauseOnLostFocus" -> pauseOnLostFocus = Boolean.parseBoolean(v);
                    case "renderDistance" -> renderDistance.set(Integer.parseInt(v));
                    case "renderCloudsDistance" -> cloudRange.set(Integer.parseInt(v));
                    case "hideLightningFlashes" -> hideLightningFlash.set(Boolean.parseBoolean(v));
                    case "renderClouds" -> cloudStatus.set(CloudStatus.valueOf(v.toUpperCase(Locale.ROOT)));
                    case "particles" -> particles.set(ParticleStatus.valueOf(v.toUpperCase(Locale.ROOT)));
                    default -> { }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static OptionInstance<Integer> intOption(String key, int min, int max, int initial) {
        return new OptionInstance<>(key, OptionInstance.noTooltip(),
                (caption, value) -> Component.translatable("options.generic_value", caption, value),
                new OptionInstance.IntRange(min, max), initial, value -> { });
    }

    private static <T extends Enum<T>> OptionInstance<T> enumOption(String key, T[] values, T initial) {
        return new OptionInstance<>(key, OptionInstance.noTooltip(),
                (caption, value) -> genericValueLabel(caption, Component.translatable(key + "." + value.name().toLowerCase(Locale.ROOT))),
                new OptionInstance.Cycle<>(List.of(values)), initial, value -> { });
    }

    public static Component genericValueLabel(Component caption, Component value) {
        return Component.translatable("options.generic_value", caption, value);
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> cloudRange() {
        return cloudRange;
    }

    public OptionInstance<Boolean> hideLightningFlash() {
        return hideLightningFlash;
    }

    public OptionInstance<CloudStatus> cloudStatus() {
        return cloudStatus;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    /** Without a server to cap it, the effective distance is the chosen one. */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The selected packs become the option's pack list, in order; when it changed, it is saved and the client reloads its resources. */
    public void updateResourcePacks(PackRepository repository) {
        List<String> before = List.copyOf(resourcePacks);
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
        if (!resourcePacks.equals(before)) {
            save();
            // The game reloads all its resources through one call; here only atlases, shaders and
            // language are reloaded.
            Minecraft mc = Minecraft.getInstance();
            mc.getAtlasManager().reload();
            mc.getShaderManager().reload();
            Language.reload();
        }
    }

    /** Writes the options as key:value lines. */
    public void save() {
        // The game writes clouds as true, fast or false and particles as a number, so these
        // lowercase names round-trip only with this load.
        List<String> lines = List.of(
                "resourcePacks:" + resourcePacks.stream().map(id -> "\"" + id + "\"").collect(Collectors.joining(",", "[", "]")),
                "pauseOnLostFocus:" + pauseOnLostFocus,
                "renderDistance:" + renderDistance.get(),
                "renderCloudsDistance:" + cloudRange.get(),
                "hideLightningFlashes:" + hideLightningFlash.get(),
                "renderClouds:" + cloudStatus.get().name().toLowerCase(Locale.ROOT),
                "particles:" + particles.get().name().toLowerCase(Locale.ROOT));
        try {
            Files.write(optionsFile.toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
