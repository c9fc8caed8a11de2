/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Rain and snow: a quad per column around the camera where it rains or snows, built into a mesh. */
public class WeatherEffectRenderer {
    /** The weather vertices of the last frame, relative to the camera. */
    public final List<Vector3f> lastVertices = new ArrayList<>();
    private final VertexConsumer recorder = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            lastVertices.add(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(float r, float g, float b, float a) {
            return this;
        }
    };

    public void render(Vec3 cameraPosition) {
        WeatherRenderState state = new WeatherRenderState();
        prepare(cameraPosition, state);
        lastVertices.clear();
        prepareInstances(recorder, state.rainColumns, cameraPosition, 1.0F, state.radius, state.intensity);
        prepareInstances(recorder, state.snowColumns, cameraPosition, 0.8F, state.radius, state.intensity);
    }

    public void prepare(Vec3 pos, WeatherRenderState state) {
        ClientLevel level = Minecraft.getInstance().level;
        state.intensity = level.getRainLevel(Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
        state.radius = 5;
        if (state.intensity <= 0.0F) return;
        int cx = Mth.floor(pos.x);
        int cz = Mth.floor(pos.z);
        for (int x = cx - state.radius; x <= cx + state.radius; x++) {
            for (int z = cz - state.radius; z <= cz + state.radius; z++) {
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                int bottom = Math.max(ground, Mth.floor(pos.y) - state.radius);
                int top = Math.max(ground, Mth.floor(pos.y) + state.radius);
                if (bottom == top) continue;
                BlockPos at = new BlockPos(x, ground, z);
                Biome.Precipitation precipitation = level.getBiome(at).value().getPrecipitationAt(at, level.getSeaLevel());
                WeatherRenderState.Column column = new WeatherRenderState.Column(x, z, bottom, top);
                if (precipitation == Biome.Precipitation.RAIN) state.rainColumns.add(column);
                else if (precipitation == Biome.Precipitation.SNOW) state.snowColumns.add(column);
            }
        }
    }

    private void prepareInstances(VertexConsumer builder, List<?> columns, Vec3 pos, float maxAlpha, int radius, float intensity) {
        for (Object o : columns) {
            WeatherRenderState.Column column = (WeatherRenderState.Column) o;
            float x = (float) (column.x() + 0.5 - pos.x);
            float z = (float) (column.z() + 0.5 - pos.z);
            float y0 = (float) (column.bottomY() - pos.y);
            float y1 = (float) (column.topY() - pos.y);
            float alpha = maxAlpha * intensity;
            builder.addVertex(x - 0.5F, y1, z).setColor(1.0F, 1.0F, 1.0F, alpha);
            builder.addVertex(x - 0.5F, y0, z).setColor(1.0F, 1.0F, 1.0F, alpha);
            builder.addVertex(x + 0.5F, y0, z).setColor(1.0F, 1.0F, 1.0F, alpha);
            builder.addVertex(x + 0.5F, y1, z).setColor(1.0F, 1.0F, 1.0F, alpha);
        }
    }
}
