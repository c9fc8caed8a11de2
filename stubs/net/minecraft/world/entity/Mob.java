/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private boolean noAi;

    public Mob(Level level, float bbWidth, float bbHeight) {
        super(level, bbWidth, bbHeight);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    // A mob without AI stays where it was put.
    @Override
    public void tick() {
        if (noAi) {
            baseTick();
            return;
        }
        super.tick();
    }

    // In water deeper than 0.4 of a block at the feet a mob swims up, so it bobs at the surface.
    @Override
    protected void travel(Vec3 input) {
        if (isInWater() && waterAboveFeet() > 0.4) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x, v.y + 0.04, v.z);
        }
        super.travel(input);
    }

    private double waterAboveFeet() {
        BlockPos pos = blockPosition();
        while (level.getFluidState(pos.above()).is(FluidTags.WATER)) pos = pos.above();
        return pos.getY() + level.getFluidState(pos).getHeight(level, pos) - getY();
    }

    // Straight towards the navigation target, facing it, until within half a block.
    @Override
    protected Vec3 movementInput() {
        // The game's mobs follow a path found around blocks; this one heads straight for the
        // target with no path finding, whatever lies between.
        Vec3 target = navigation.target();
        if (target == null) return Vec3.ZERO;
        double dx = target.x - getX();
        double dz = target.z - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            navigation.stop();
            return Vec3.ZERO;
        }
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        double speed = navigation.speed() * 0.9;
        return new Vec3(dx / distance * speed, 0, dz / distance * speed);
    }
}
