/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public Vector3f blockLightTint = new Vector3f(1.0f, 1.0f, 1.0f);
    public Vector3f skyLightColor = new Vector3f(1.0f, 1.0f, 1.0f);
    public Vector3f ambientColor = new Vector3f();
}
