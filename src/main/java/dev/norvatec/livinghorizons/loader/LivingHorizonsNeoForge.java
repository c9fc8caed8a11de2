package dev.norvatec.livinghorizons.loader;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;
import dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * NeoForge client entry point.
 *
 * <p>Loader-specific glue only. Shared init lives in
 * {@link LivingHorizonsClient}. This class is the bridge
 * between NeoForge's mod-event-bus and that init point — it owns:
 * <ul>
 *   <li>the client-dist guard ({@code dist = Dist.CLIENT}) — the annotation
 *       itself ensures this class only loads on the client;</li>
 *   <li>wiring NeoForge's {@link RegisterKeyMappingsEvent} to
 *       {@link LivingHorizonsClient#registerKeys}, the platform-neutral helper
 *       that registers the key bindings;</li>
 *   <li>wiring NeoForge's {@link AddPackFindersEvent} to
 *       {@link LivingHorizonsClient#enableLivingWorldOnce}, the platform-neutral
 *       helper that enables the built-in pack;</li>
 *   <li>registering the config screen factory
 *       ({@link IConfigScreenFactory}).</li>
 * </ul>
 */
@Mod(value = "livinghorizons", dist = Dist.CLIENT)
public final class LivingHorizonsNeoForge {

    /**
     * Shared by the pack finder and the enable id, so both resolve to one pack.
     */
    private static final String PACK_PATH   = "resourcepacks/living_world";

    /**
     * @param modBus    the NeoForge mod event bus
     * @param container mod container, used to register the config screen factory
     */
    public LivingHorizonsNeoForge(IEventBus modBus, ModContainer container) {
        // Init runs in the constructor, before any listener below fires, so the config is loaded
        // before keys, the screen or the pack need it.
        LivingHorizonsClient.init(FMLPaths.CONFIGDIR.get());

        // Config screen for NeoForge's mod list.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mContainer, parent) -> new LivingHorizonsConfigScreen(parent)
        );

        // Keys, exclusions and off-world cleanup run at the end of every client tick (game bus).
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> LivingHorizonsClient.clientTick(Minecraft.getInstance()));

        // Key mappings: register the category, then hand the event's
        // registrar to the shared helper.
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            // The category is registered before the keys that refer to it.
            KeyMapping.Category category = new KeyMapping.Category(LivingHorizonsClient.KEY_CATEGORY_ID);
            event.registerCategory(category);
            LivingHorizonsClient.registerKeys(category, event::register);
        });

        // Built-in pack finder for the companion resource pack.
        modBus.addListener(AddPackFindersEvent.class, event -> {
            // Passing false leaves the pack optional in the pack list, and Pack.Position.TOP
            // places it above other packs so its assets take precedence.
            event.addPackFinders(
                    Identifier.fromNamespaceAndPath("livinghorizons", PACK_PATH),
                    PackType.CLIENT_RESOURCES,
                    Component.translatable("pack.livinghorizons.living_world"),
                    PackSource.BUILT_IN,
                    false,
                    Pack.Position.TOP
            );
            // Only enable the pack during the CLIENT_RESOURCES pass.
            if (event.getPackType() == PackType.CLIENT_RESOURCES) {
                // The id is built from the same PACK_PATH as the finder above, so changing the
                // path keeps both in step; this call is reached only in the client-resources pass.
                LivingHorizonsClient.enableLivingWorldOnce("mod/livinghorizons:" + PACK_PATH);
            }
        });
    }
}
