package name.modid.client;

public final class WeatherTerrainRenderer {
    private WeatherTerrainRenderer() {
    }

    public static void init() {
        // The feature's code is not part of this program.
    }
}
