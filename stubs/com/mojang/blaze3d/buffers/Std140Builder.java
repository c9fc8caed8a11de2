/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Vector3fc;

/** Writes uniform block members with std140 alignment into a buffer. */
public class Std140Builder {
    private final ByteBuffer buffer;

    /**
     * Alignment here counts from position zero; Minecraft's builder aligns from the buffer's
     * position at creation.
     */
    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.nativeOrder());
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder putFloat(float value) {
        buffer.position((buffer.position() + 3) & ~3);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putVec3(Vector3fc value) {
        buffer.position((buffer.position() + 15) & ~15);
        buffer.putFloat(value.x()).putFloat(value.y()).putFloat(value.z());
        return this;
    }

    public ByteBuffer get() {
        return buffer.flip();
    }
}
