/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.attribute;

// No environment sources feed this stand-in's probe, so each attribute reads its default value.
public class EnvironmentAttributeProbe {
    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        return attribute.defaultValue();
    }
}
