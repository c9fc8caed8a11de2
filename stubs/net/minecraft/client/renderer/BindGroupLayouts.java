/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout PROJECTION = new BindGroupLayout("projection");
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout("dynamic_transforms");
    public static final BindGroupLayout LIGHTMAP_INFO = new BindGroupLayout("lightmap_info");

    private BindGroupLayouts() {
    }
}
