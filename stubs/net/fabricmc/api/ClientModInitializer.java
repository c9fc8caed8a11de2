/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
