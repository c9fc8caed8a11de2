package dev.norvatec.livinghorizons.compat;

import org.joml.Matrix4f;

/**
 * Version-neutral holder for the view rotation and projection of the current
 * frame.
 */
public final class FrameMatrices {

    public static final Matrix4f VIEW_ROTATION = new Matrix4f();
    public static final Matrix4f PROJECTION = new Matrix4f();
    /** Projection * view, recomputed on every capture. */
    public static final Matrix4f VIEW_PROJECTION = new Matrix4f();

    private FrameMatrices() {
    }

    /**
     * Copies the given matrices, so callers may reuse or change their own afterwards.
     */
    public static void capture(Matrix4f viewRotation, Matrix4f projection) {
        VIEW_ROTATION.set(viewRotation);
        PROJECTION.set(projection);
        // Projection times view rotation: a vertex is rotated first, then projected.
        VIEW_PROJECTION.set(projection).mul(viewRotation);
    }
}
