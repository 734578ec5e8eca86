package name.modid.client;

public final class CustomBattleController {
    private CustomBattleController() {
    }

    /**
     * Does nothing at present, so calling it has no effect.
     */
    public static void init() {
        // The feature's code is not part of this program.
    }
}
