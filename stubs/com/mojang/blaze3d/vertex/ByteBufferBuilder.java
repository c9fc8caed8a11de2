/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A growable little-endian byte buffer that vertices are written into. */
public class ByteBufferBuilder {
    private ByteBuffer buffer;
    private int writeOffset;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reserves size bytes and returns the offset they start at. */
    int reserve(int size) {
        int start = writeOffset;
        if (start + size > buffer.capacity()) {
            ByteBuffer grown = ByteBuffer.allocateDirect(Math.max(buffer.capacity() * 2, start + size))
                    .order(ByteOrder.LITTLE_ENDIAN);
            grown.put(0, buffer, 0, start);
            buffer = grown;
        }
        writeOffset += size;
        return start;
    }

    ByteBuffer buffer() {
        return buffer;
    }

    /** The bytes written since the last discard, as a read-only view. */
    ByteBuffer written() {
        return buffer.slice(0, writeOffset).asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    void discard() {
        writeOffset = 0;
    }
}
