/*
 * Writes debug lines through the client logger, but only when the mod config turns debug logging
 * on; a static flag guards the config check against re-entry.
 */
package name.modid;

import name.modid.client.BattleExtrasConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobblemonBattleInfoClient {
    public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon Battle Extras Client");

    // Reading the debug flag may load the config, which logs through here again
    private static boolean checkingFlag = false;

    private CobblemonBattleInfoClient() {
    }

    public static void debug(String message, Object... args) {
        // A call made while the flag check is already running is dropped, not queued.
        if (checkingFlag) {
            return;
        }
        checkingFlag = true;
        try {
            if (BattleExtrasConfig.isDebugLoggingEnabled()) {
                LOGGER.info("[debug] " + message, args);
            }
        } catch (Throwable ignored) {
        } finally {
            checkingFlag = false;
        }
    }
}
