/* Stand-in for the host: written from this project's calls. */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * Abstract here; Mod Menu's default returns a factory that gives no screen.
     */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
