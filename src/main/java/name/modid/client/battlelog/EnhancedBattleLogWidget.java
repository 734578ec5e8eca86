package name.modid.client.battlelog;

public final class EnhancedBattleLogWidget {
    private EnhancedBattleLogWidget() {
    }

    public static void init() {
        // The feature's code is not part of this program.
    }
}
