/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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
        // This replaces any instance of the effect, while the game merges it with the existing
        // one, and effects here never run out.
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

    @Override
    public void tick() {
        super.tick();
        yHeadRot = getYRot();
        if (!isPassenger()) travel(movementInput());
    }

    @Override
    protected float maxUpStep() {
        // This is fixed at 0.6, while the game reads the step-height attribute, whose default it
        // matches.
        return 0.6F;
    }

    // Where the entity wants to go this tick: a horizontal direction, up to 1 for full speed.
    protected Vec3 movementInput() {
        return Vec3.ZERO;
    }

    protected boolean isFlyingMode() {
        return false;
    }

    protected boolean isGliding() {
        return false;
    }

    // Plain walking, swimming, flying and gliding: push towards the input, move, then slow down
    // and fall (about 0.2 blocks a tick on foot, 0.5 flying).
    protected void travel(Vec3 input) {
        boolean inWater = isInWater();
        boolean flying = isFlyingMode();
        boolean gliding = isGliding();
        double push = flying ? 0.05 : inWater ? 0.02 : onGround ? 0.1 : 0.02;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x + input.x * push, v.y, v.z + input.z * push);
        move(getDeltaMovement());
        v = getDeltaMovement();
        double friction = flying || gliding ? 0.91 : inWater ? 0.8 : onGround ? 0.546 : 0.91;
        double vy;
        if (flying || isNoGravity()) vy = v.y * 0.6;
        else if (gliding) vy = v.y * 0.98 - 0.02;
        else if (inWater) vy = v.y * 0.8 - 0.02;
        else vy = (v.y - 0.08) * 0.98;
        setDeltaMovement(v.x * friction, vy, v.z * friction);
    }
}
