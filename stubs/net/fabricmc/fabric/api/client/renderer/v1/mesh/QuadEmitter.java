/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/** Builds quads and hands them on. */
public interface QuadEmitter extends MutableQuadView {
}
