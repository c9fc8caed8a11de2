/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class LevelTargetBundle {
    private static final Identifier MAIN_TARGET_ID = Identifier.withDefaultNamespace("main");
    public static final Set<Identifier> MAIN_TARGETS = Set.of(MAIN_TARGET_ID);

    private LevelTargetBundle() {
    }
}
