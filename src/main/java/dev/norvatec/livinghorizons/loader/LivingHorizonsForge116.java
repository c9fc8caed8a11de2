/*
 * Client-side entry point for the mod; when not running on the client, the constructor returns at
 * once and registers nothing. On the client it initialises the client code with the config
 * directory, provides a config screen, and defers key binding registration to client setup. It
 * then adds a pack finder that offers the bundled resourcepacks/living_world folder, served by
 * FolderPack, as a top-priority pack, and finally enables that pack by the same id.
 */
package dev.norvatec.livinghorizons.loader;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen;
import dev.norvatec.livinghorizons.compat.FolderPack;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.resources.IPackNameDecorator;
import net.minecraft.resources.PackCompatibility;
import net.minecraft.resources.ResourcePackInfo;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.fml.ExtensionPoint;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.locating.IModFile;

@Mod("livinghorizons")
public final class LivingHorizonsForge116 {
    /**
     * One id names the pack info, the FolderPack and the enable call, so all three must stay
     * identical.
     */
    private static final String PACK_ID = "livinghorizons/living_world";

    public LivingHorizonsForge116() {
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }

        LivingHorizonsClient.init(FMLPaths.CONFIGDIR.get());
        ModLoadingContext.get().registerExtensionPoint(
                ExtensionPoint.CONFIGGUIFACTORY,
                () -> (Minecraft mc, Screen parent) -> new LivingHorizonsConfigScreen(parent)
        );

        // Registration runs when the client setup event fires, not during construction.
        FMLJavaModLoadingContext.get().getModEventBus().addListener((FMLClientSetupEvent event) ->
                LivingHorizonsClient.registerKeys("key.category.livinghorizons.main", ClientRegistry::registerKeyBinding)
        );

        IModFile file = ModList.get().getModFileById("livinghorizons").getFile();
        // The folder is found through the mod file's own locator rather than a fixed filesystem
        // path.
        Path root = file.getLocator().findPath(file, "resourcepacks", "living_world");

        // Each run of the finder builds fresh pack info, and its supplier creates a new FolderPack
        // whenever the pack is opened.
        Minecraft.func_71410_x().func_195548_H().addPackFinder((consumer, constructor) -> {
            ResourcePackInfo pack = ResourcePackInfo.func_195793_a(
                    PACK_ID,
                    false,
                    () -> new FolderPack(PACK_ID, root),
                    (id, required, supplier, opened, meta, priority, source) -> new ResourcePackInfo(
                            id,
                            required,
                            supplier,
                            new TranslationTextComponent("pack.livinghorizons.living_world"),
                            meta.func_198963_a(),
                            PackCompatibility.func_198969_a(meta.func_198962_b()),
                            priority,
                            false,
                            source
                    ),
                    ResourcePackInfo.Priority.TOP,
                    IPackNameDecorator.field_232626_b_
            );
            // A null result is skipped, so a pack that cannot be built is simply not offered.
            if (pack != null) {
                consumer.accept(pack);
            }
        });

        LivingHorizonsClient.enableLivingWorldOnce(PACK_ID);
    }
}
