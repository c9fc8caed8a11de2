/* Stand-in for the host: written from this project's calls. */
package net.minecraft.world.level.storage;

// Time and weather of a world; the integrated server's overworld and the client level share one.
public class LevelData {
    public long gameTime;
    public long dayTime;
    public float oRainLevel;
    public float rainLevel;
    public float oThunderLevel;
    public float thunderLevel;
    // What the server's weather is heading for, and for how long.
    public boolean raining;
    public boolean thundering;
    public int clearWeatherTime;
    public int rainTime;

    // One server tick of the weather clocks: a clear spell keeps the sky clear until it runs out,
    // a rain time flips the rain when it runs out.
    public void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
        } else if (rainTime > 0 && --rainTime == 0) {
            raining = !raining;
            if (!raining) thundering = false;
        }
    }

    // The rain and thunder levels move a hundredth per tick towards the weather.
    public void tickLevels() {
        oRainLevel = rainLevel;
        oThunderLevel = thunderLevel;
        rainLevel = Math.clamp(rainLevel + (raining ? 0.01f : -0.01f), 0f, 1f);
        thunderLevel = Math.clamp(thunderLevel + (thundering ? 0.01f : -0.01f), 0f, 1f);
    }
}
