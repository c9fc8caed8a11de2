/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    // Host-driven state, kept as the host's tick would leave it.
    protected float yHeadRot;
    protected boolean sleeping;

    public LivingEntity(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
    }

    public void removeEffect(MobEffect effect) {
        effects.remove(effect);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public boolean isSleeping() {
        return sleeping;
    }
}
