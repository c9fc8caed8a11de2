package dev.norvatec.livinghorizons.client.sway;

/**
 * Hand-off for the Fabric (Indigo) sway mixins: the terrain render context
 * sets the sway kind of the block being tessellated, and the quad transform
 * reads it to write the per-vertex alpha.
 */
public interface SwayKindHolder {
    /**
     * Kind -1 means no block is being marked; any other kind is written into vertex alpha.
     */
    void horizons$setSwayKind(int kind);
}
