/* Stand-in for the host: written from this project's calls. */
package net.fabricmc.fabric.impl.client.indigo.renderer.render;

public class AltModelBlockRendererImpl {
}
