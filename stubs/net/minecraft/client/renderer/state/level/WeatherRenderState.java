/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

/** The rain and snow columns around the camera for this frame. */
public class WeatherRenderState {
    public final List<Column> rainColumns = new ArrayList<>();
    public final List<Column> snowColumns = new ArrayList<>();
    public float intensity;
    public int radius;

    public record Column(int x, int z, int bottomY, int topY) {
    }
}
