/*
 * Mutable holder for the fog colour, as a four-component vector, and the start and end distances
 * of each fog band.
 */
package dev.norvatec.livinghorizons.compat;

import org.joml.Vector4f;

/** Version-neutral storage for fog colour and distances. */
public final class FogData {
    public final Vector4f color = new Vector4f();
    public float environmentalStart;
    public float environmentalEnd;
    public float renderDistanceStart;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
}
