/*
 * Reports which loader platform the code targets by always returning the fixed string "neoforge"
 * to callers.
 */
package architectury_inject_cobblemonbattleextras_common_e16956c10e374a7bad49f314ee893d25_f710c488701792804dfb116f5746741bc35733040a71b002ef9131a9bee13d20cobblemonbattleextrascommon11242devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
