/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

public class WeatherEffectRenderer {
}
