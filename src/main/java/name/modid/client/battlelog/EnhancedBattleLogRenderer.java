package name.modid.client.battlelog;

public final class EnhancedBattleLogRenderer {
    private EnhancedBattleLogRenderer() {
    }

    public static void init() {
        // The feature's code is not part of this program.
    }
}
