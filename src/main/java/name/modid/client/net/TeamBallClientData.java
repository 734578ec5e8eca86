package name.modid.client.net;

import java.util.Map;
import java.util.UUID;

public final class TeamBallClientData {
    private TeamBallClientData() {
    }

    public static boolean hasData(UUID actor) { return false; }

    public static Map<Integer, String> getTeamBalls(UUID actor) { return Map.of(); }

    public static String getBallName(UUID actor, int slot) { return null; }

    public static String getSpeciesName(UUID actor, int slot) { return null; }

    public static String getSpeciesDisplayName(UUID actor, int slot) { return null; }

    public static String getFormName(UUID actor, int slot) { return null; }

    public static boolean isFainted(UUID actor, int slot) { return false; }

    public static boolean isRevealed(UUID actor, int slot) { return false; }

    public static void markRevealed(UUID actor, int slot) { }
}
