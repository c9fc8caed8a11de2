/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.shapes.VoxelShape;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, VoxelShape shapeBelow, float alpha) {
    }
}
