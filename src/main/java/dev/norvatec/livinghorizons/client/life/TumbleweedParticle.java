package dev.norvatec.livinghorizons.client.life;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3fc;

final class TumbleweedParticle extends LifeParticle {
    private static final double GRAVITY = 0.04;
    private static final float FRAME_STEP = 0.7853982F;

    private final double radius;
    private final double halfWidth;
    private final float baseSpeed;

    private float heading;
    private double vx;
    private double vy;
    private double vz;
    private boolean onGround;

    private double sinceHop;
    private double nextHop;
    private float tumble;

    private double checkX;
    private double checkZ;
    private int stuckChecks;
    private int climb;

    TumbleweedParticle(ClientLevel level, double x, double groundY, double z) {
        super(level, x, groundY, z, LifeSprites.TUMBLEWEED[0], AmbientLife.Kind.TUMBLEWEED, 20, 30);
        // Most bushes are small; the edge of the size range is rare.
        float size = random.nextFloat() * random.nextFloat();
        // Gives a size of 0.13 to 0.40.
        quadSize = 0.13F + size * 0.27F;
        // The collision box is narrower than the drawn bush. At quadSize 0.4, radius is 0.34 and
        // the half width is 0.255.
        radius = quadSize * 0.85;
        halfWidth = radius * 0.75;
        // Starts the box just clear of the ground. Setting yo as well stops the first frame from
        // blending up from groundY.
        y = yo = groundY + radius + 0.01;
        lifetime = 600 + random.nextInt(600);

        // Each weed leans with the prevailing wind and holds its own line.
        heading = (float) Mth.atan2(AmbientLife.WIND_Z, AmbientLife.WIND_X) + (random.nextFloat() - 0.5F) * 0.8F;
        // Big bushes move less: mass resists the wind.
        baseSpeed = (0.07F + random.nextFloat() * 0.06F) * (1.1F - 0.3F * size);
        nextHop = 1.5 + random.nextDouble() * 3.0;
        tumble = random.nextFloat() * Mth.TWO_PI;
        roll = oRoll = random.nextFloat() * Mth.TWO_PI;

        float shade = 0.88F + random.nextFloat() * 0.12F;
        rCol = shade;
        gCol = shade * (0.96F + random.nextFloat() * 0.04F);
        bCol = shade * (0.92F + random.nextFloat() * 0.06F);
        checkX = x;
        checkZ = z;
    }

    @Override
    protected void update() {
        // Water ends a bush at once.
        if (wet(x, y, z)) {
            retire();
            return;
        }

        if (climb > 0) {
            climb--;
        }

        // Wind: the heading wanders a little every tick, and blustery weather
        // (gust) drives every bush at once.
        heading += (float) random.nextGaussian() * 0.02F;
        float speed = baseSpeed * AmbientLife.gust;
        double targetX = Mth.cos(heading) * speed;
        double targetZ = Mth.sin(heading) * speed;
        // Velocity closes 6% of the gap to the wind's target each tick on the ground, and only 2%
        // in the air.
        double grip = onGround ? 0.06 : 0.02;
        vx += (targetX - vx) * grip;
        vz += (targetZ - vz) * grip;
        // Falling speed is capped at 0.8 blocks per tick.
        vy = Math.max(-0.8, vy - GRAVITY);

        // Water ahead turns the bush back.
        double aheadX = x + Math.signum(vx) * (halfWidth + 0.1) + vx;
        double aheadZ = z + Math.signum(vz) * (halfWidth + 0.1) + vz;
        boolean wetX = wet(aheadX, z);
        boolean wetZ = wet(x, aheadZ);
        if (wetX || wetZ) {
            bounce(wetX, wetZ);
        }
        // Never wander into unloaded chunks.
        if (!level.hasChunkAt(BlockPos.containing(x, y, z))) {
            retire();
        }

        AABB box = new AABB(x - halfWidth, y - radius, z - halfWidth,
                x + halfWidth, y + radius, z + halfWidth);
        Vec3 moved = Entity.collideBoundingBox(CollisionContext.empty(),
                new Vec3(vx, vy, vz), box, level, List.of());

        // A component that comes back different from the request was clipped by a block.
        boolean hitX = moved.x != vx;
        boolean hitZ = moved.z != vz;
        boolean landed = vy < 0.0 && moved.y != vy;
        if (vy > 0.0 && moved.y != vy) {
            vy = 0.0;
        }
        moveBy(moved.x, moved.y, moved.z);

        // A bush on the ground that runs into a wall tries to climb one block;
        // if there is no room it turns away. In the air it only turns away.
        if (!hitX && !hitZ || !onGround && !landed) {
            // While a climb is under way, wall contact does not turn the bush.
            if ((hitX || hitZ) && climb <= 0) {
                bounce(hitX, hitZ);
            }
        } else {
            // The floor keeps a stalled bush from dividing by zero.
            double len = Math.max(1e-4, Math.sqrt(vx * vx + vz * vz));
            double pushX = moved.x + vx / len * 0.4;
            double pushZ = moved.z + vz / len * 0.4;
            // A climb needs room both straight above and 0.4 further on.
            AABB up = box.move(pushX, moved.y + 1.05, pushZ);
            AABB flat = box.move(moved.x, moved.y + 1.05, moved.z);
            if (level.noCollision(up) && level.noCollision(flat)) {
                // Gravity comes off before each move, so this lift moves 0.30, 0.26, ... 0.02:
                // about 1.28 blocks before falling, which clears a one-block step.
                vy = 0.3 + GRAVITY;
                climb = 10;
                // A climbing bush is airborne for the rest of this tick.
                landed = false;
            } else {
                bounce(hitX, hitZ);
            }
        }
        onGround = landed;
        if (landed) {
            // A landing faster than 0.2 bounces back at 30%: -0.5 becomes 0.15. A softer landing
            // just stops.
            vy = vy < -0.2 ? -vy * 0.3 : 0.0;
            if (wet(x, z) || wet(x, y - radius + 0.1, z)) {
                retire();
            }
        }

        // Hop every few blocks of ground travel.
        double step = Math.sqrt(moved.x * moved.x + moved.z * moved.z);
        sinceHop += step;
        if (onGround && sinceHop > nextHop) {
            // Gusts hop the bushes as well as driving them.
            vy = 0.12 + random.nextDouble() * 0.10 * AmbientLife.gust;
            sinceHop = 0.0;
            nextHop = 1.5 + random.nextDouble() * 3.5;
        }

        spin(moved.x, moved.z);
        checkStuck();

        // Unlike the other exits, this removes the bush outright rather than retiring it.
        if (y < level.getMinY()) {
            remove();
        }
    }

    /**
     * Reverses and damps each blocked axis to 35%, then turns the heading 0.4 to 0.9 radians to
     * either side.
     */
    private void bounce(boolean hitX, boolean hitZ) {
        if (hitX) {
            vx = -vx * 0.35;
        }
        if (hitZ) {
            vz = -vz * 0.35;
        }
        heading += (random.nextBoolean() ? 1.0F : -1.0F) * (0.4F + random.nextFloat() * 0.5F);
    }

    /**
     * Rolls like a ball, so the angle gained is distance over radius. Sideways motion as seen from
     * the camera turns the quad, and motion along the view steps the sprite frames.
     */
    private void spin(double dx, double dz) {
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        Vector3fc left = camera.leftVector();
        Vector3fc forward = camera.forwardVector();
        double side = dx * left.x() + dz * left.z();
        double flat = Math.sqrt(forward.x() * forward.x() + forward.z() * forward.z());
        // When the camera looks straight up or down it has no horizontal forward, so tumbling
        // pauses.
        double away = flat < 1e-4 ? 0.0 : (dx * forward.x() + dz * forward.z()) / flat;
        roll += (float) (side / radius);
        if (roll > Mth.TWO_PI || roll < -Mth.TWO_PI) {
            // Keep the accumulator tight; rendering wants a small angle.
            float wrap = Math.signum(roll) * Mth.TWO_PI;
            roll -= wrap;
            // Shifting oRoll by the same amount keeps the interpolation between ticks unchanged.
            oRoll -= wrap;
        }
        tumble = (float) Mth.positiveModulo(tumble + away / radius, Mth.TWO_PI);
        // Eight frames of a quarter turn each. The mask keeps the index in 0 to 7 even if rounding
        // lands on 8.
        setSprite(LifeSprites.TUMBLEWEED[(int) (tumble / FRAME_STEP) & 7]);
    }

    private void checkStuck() {
        // Checked every 40 ticks.
        if (age % 40 != 0) {
            return;
        }
        double moved = Mth.lengthSquared(x - checkX, z - checkZ);
        checkX = x;
        checkZ = z;
        // A squared distance under 0.36 means less than 0.6 blocks of horizontal progress.
        stuckChecks = moved < 0.36 ? stuckChecks + 1 : 0;
        if (stuckChecks >= 2) {
            // Stalled over two checks in a row: fade out.
            retire();
        }
    }

    private boolean wet(double x, double z) {
        // Samples the centre, 0.3 below the bottom and 1.3 below it, so water a short drop below
        // also counts.
        return wet(x, y, z) || wet(x, y - radius - 0.3, z) || wet(x, y - radius - 1.3, z);
    }

    private boolean wet(double x, double y, double z) {
        return !level.getFluidState(SCRATCH.set(x, y, z)).isEmpty();
    }
}
