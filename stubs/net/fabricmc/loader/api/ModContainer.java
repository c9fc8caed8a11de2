/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.loader.api;

/**
 * Fabric's container also gives the mod's metadata and paths.
 */
public interface ModContainer {
}
