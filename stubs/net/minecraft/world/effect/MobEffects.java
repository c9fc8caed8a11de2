/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect BLINDNESS = new MobEffect("blindness");
    public static final MobEffect DARKNESS = new MobEffect("darkness");
    public static final MobEffect NIGHT_VISION = new MobEffect("night_vision");
}
