/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;

/** Renders the models submitted for the frame: poses each from its state; records it, draws nothing. */
public class ModelFeatureRenderer {
    public final List<Model<?>> rendered = new ArrayList<>();

    public <S> void renderModel(S state, Model<? super S> model, PoseStack poseStack) {
        model.setupAnim(state);
        rendered.add(model);
    }
}
