/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.lighting;

import org.jspecify.annotations.Nullable;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

public interface LayerLightEventListener {
    @Nullable
    DataLayer getDataLayerData(SectionPos section);
}
