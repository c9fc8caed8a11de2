/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.resource;

/**
 * Empty in this stub; Minecraft's declares methods to acquire and release resources.
 */
public interface GraphicsResourceAllocator {
}
