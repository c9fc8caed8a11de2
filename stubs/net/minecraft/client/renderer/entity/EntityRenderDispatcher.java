/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Map<Class<? extends Entity>, EntityRenderer<?, ?>> renderers;

    public EntityRenderDispatcher(Map<Class<? extends Entity>, EntityRenderer<?, ?>> renderers) {
        Map<Class<? extends Entity>, EntityRenderer<?, ?>> all = new HashMap<>(renderers);
        // Entities without a renderer of their own still cast their round shadow.
        all.putIfAbsent(Entity.class, new EntityRenderer<Entity, EntityRenderState>() {
            @Override
            public EntityRenderState createRenderState() {
                return new EntityRenderState();
            }
        });
        // Living entities without a renderer of their own are drawn as four-legged animals, players as avatars.
        all.putIfAbsent(LivingEntity.class, new LivingEntityRenderer<LivingEntity, LivingEntityRenderState, QuadrupedModel>(
                new QuadrupedModel()) {
            @Override
            public LivingEntityRenderState createRenderState() {
                return new LivingEntityRenderState();
            }
        });
        all.putIfAbsent(Player.class, new AvatarRenderer());
        this.renderers = Map.copyOf(all);
    }

    /** The renderer registered for the entity's class or its nearest registered superclass, or null. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            EntityRenderer<?, ?> renderer = renderers.get(c);
            if (renderer != null) return (EntityRenderer<? super E, ?>) renderer;
        }
        return null;
    }

    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.getClass().getName());
        return renderer.createRenderState(entity, partialTick);
    }
}
