package name.modid.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BattleMessageSubscriber {
    private BattleMessageSubscriber() {
    }

    public static void tick() {
    }

    public static Map<String, Integer> getHazardsForSide(String side) { return Map.of(); }

    public static String getTeraType(String side, String name) { return null; }

    public static String getTeraType(String name) { return null; }

    public static boolean isTerastallized(String side, String name) { return false; }

    public static boolean isMegaEvolved(String side, String name) { return false; }

    public static List<String> getMegaTypes(String side, String name) { return null; }

    public static boolean isSoaked(String side, String name) { return false; }

    public static String getAddedType(String side, String name) { return null; }

    public static String getTransformedType(String side, String name) { return null; }

    public static String getReflectTypeTarget(String side, String name) { return null; }

    public static boolean isRoosted(String side, String name) { return false; }

    public static String getMeloettaForm(String name) { return null; }

    public static boolean hasBurnedUp(String side, String name) { return false; }

    public static boolean hasDoubleShocked(String side, String name) { return false; }

    public static Set<String> getTrackedOpponentPokemon() { return Set.of(); }

    /** Stat stage (-6..6) of a battler; statKey is attack, defence, specialattack, specialdefence or speed. */
    public static int getStatStage(String side, String name, String statKey) { return 0; }
}
