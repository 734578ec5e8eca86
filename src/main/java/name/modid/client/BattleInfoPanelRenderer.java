package name.modid.client;

public final class BattleInfoPanelRenderer {
    private BattleInfoPanelRenderer() {
    }

    /**
     * An entry point that does nothing, so calling it has no effect.
     */
    public static void init() {
        // The feature's code is not part of this program.
    }
}
