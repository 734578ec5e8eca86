/*
 * Holds the mod ID constant and the shared mod logger; the private constructor prevents instances.
 */
package name.modid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobblemonBattleExtras {
    public static final String MOD_ID = "cobblemon_battle_extras";
    public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon Battle Extras");

    private CobblemonBattleExtras() {
    }
}
