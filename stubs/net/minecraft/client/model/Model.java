/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A tree of model parts posed from a render state of type S. */
public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }

    /** Poses the parts for the state; the base model has no animation of its own. */
    public void setupAnim(S state) {
    }
}
