/*
 * Exposes the mod's configuration screen to Mod Menu; the factory builds a new
 * LivingHorizonsConfigScreen from the parent screen each time it is opened.
 */
package dev.norvatec.livinghorizons.loader;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.norvatec.livinghorizons.client.gui.LivingHorizonsConfigScreen;

public final class LivingHorizonsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return LivingHorizonsConfigScreen::new;
    }
}
