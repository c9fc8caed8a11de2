/* Stand-in for the host: written from this project's calls. */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Three floats of position, then four bytes of colour. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16, 12);

    private DefaultVertexFormat() {
    }
}
