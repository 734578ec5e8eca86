/*
 * Holds the server options on the client as statics. Until update replaces all three at once, the
 * defaults are: opponent ball types shown, speed multiplier 1.0, and no server-config editing.
 */
package name.modid.client;

/**
 * The client's copy of the server's options, filled from the server's sync payload.
 */
public final class ServerConfigHolder {
    private static boolean hideOpponentPokeballTypes = false;
    private static float battleSpeedMultiplier = 1.0f;
    private static boolean canEditServerConfig = false;

    private ServerConfigHolder() {
    }

    /**
     * All three values are overwritten together, so a payload must carry every option.
     */
    public static void update(boolean hideOpponentBalls, float speedMultiplier, boolean canEdit) {
        hideOpponentPokeballTypes = hideOpponentBalls;
        battleSpeedMultiplier = speedMultiplier;
        canEditServerConfig = canEdit;
    }

    public static boolean hideOpponentPokeballTypes() {
        return hideOpponentPokeballTypes;
    }

    public static float getBattleSpeedMultiplier() {
        return battleSpeedMultiplier;
    }

    public static boolean canEditServerConfig() {
        return canEditServerConfig;
    }
}
