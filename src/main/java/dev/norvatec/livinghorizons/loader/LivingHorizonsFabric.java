/*
 * Fabric client entry point that wires the mod into the loader. It starts the client with the
 * loader's config directory, hooks the end-of-tick callback, registers key mappings under the
 * mod's own category, and adds a built-in resource pack that is enabled by default.
 */
package dev.norvatec.livinghorizons.loader;

import dev.norvatec.livinghorizons.client.LivingHorizonsClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class LivingHorizonsFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        LivingHorizonsClient.init(FabricLoader.getInstance().getConfigDir());
        // Keys, exclusions and off-world cleanup run at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(LivingHorizonsClient::clientTick);
        // LivingHorizonsClient builds the key mappings and hands each one to Fabric's helper,
        // under a category registered from KEY_CATEGORY_ID.
        LivingHorizonsClient.registerKeys(KeyMapping.Category.register(LivingHorizonsClient.KEY_CATEGORY_ID), KeyMappingHelper::registerKeyMapping);
        // The pack ships inside the mod's own container; orElseThrow stops initialization if no
        // container with id livinghorizons is found.
        ResourceLoader.registerBuiltinPack(
                Identifier.fromNamespaceAndPath("livinghorizons", "living_world"),
                FabricLoader.getInstance().getModContainer("livinghorizons").orElseThrow(),
                Component.translatable("pack.livinghorizons.living_world"),
                PackActivationType.DEFAULT_ENABLED);
    }
}
