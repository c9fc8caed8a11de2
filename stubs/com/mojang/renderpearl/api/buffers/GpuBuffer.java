/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** Holds the bytes written to it; nothing reaches a GPU. */
public class GpuBuffer implements AutoCloseable {
    private final Supplier<String> label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(Supplier<String> label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(size);
    }

    public int size() {
        return data.capacity();
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public ByteBuffer data() {
        return data;
    }

    @Override
    public void close() {
        closed = true;
    }
}
