/*
 * Mixin-generated accessors onto the Tessellator's private vertex state. Getters cover the raw int
 * buffer, the vertex count and the drawing, normal and colour flags. Setters cover the buffer, its
 * size, the write index, the vertex count and the added-vertex count.
 */
package dev.norvatec.livinghorizons.mixin;

import net.minecraft.client.renderer.Tessellator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Tessellator.class)
public interface TessellatorAccessor {

    /**
     * Returns the live array, not a copy, so writes through it change the tessellator's buffered
     * data.
     */
    @Accessor("rawBuffer")
    int[] livinghorizons$rawBuffer();

    @Accessor("vertexCount")
    int livinghorizons$vertexCount();

    @Accessor("isDrawing")
    boolean livinghorizons$isDrawing();

    @Accessor("hasNormals")
    boolean livinghorizons$hasNormals();

    @Accessor("hasColor")
    boolean livinghorizons$hasColor();

    @Accessor("rawBuffer")
    void livinghorizons$setRawBuffer(int[] rawBuffer);

    @Accessor("rawBufferSize")
    void livinghorizons$setRawBufferSize(int rawBufferSize);

    @Accessor("rawBufferIndex")
    void livinghorizons$setRawBufferIndex(int rawBufferIndex);

    @Accessor("vertexCount")
    void livinghorizons$setVertexCount(int vertexCount);

    @Accessor("addedVertices")
    void livinghorizons$setAddedVertices(int addedVertices);
}
