package name.modid.client;

public final class WeaknessTooltipRenderer {
    private WeaknessTooltipRenderer() {
    }

    public static void init() {
        // The feature's code is not part of this program.
    }
}
