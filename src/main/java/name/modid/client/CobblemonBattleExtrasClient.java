/*
 * Performs the client's one-time setup and drives its per-tick updates. init loads the
 * configuration first, then initializes each feature in a fixed sequence with debug logging, and a
 * static flag turns later calls into no-ops. onClientTick advances the compat layer, battle
 * message tracking and XP tracking, in that order, on every call.
 */
package name.modid.client;

import name.modid.CobblemonBattleInfoClient;
import name.modid.client.battlelog.EnhancedBattleLogRenderer;
import name.modid.client.battlelog.EnhancedBattleLogWidget;
import name.modid.client.battlelog.XPTracker;

public class CobblemonBattleExtrasClient {

    /**
     * The flag is set before any setup step runs, so a call made during initialization returns at
     * once, and if a step throws, later calls still skip setup.
     */
    private static boolean initialized = false;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initializing...");

        // Load configuration first
        BattleExtrasConfig.load();
        CobblemonBattleInfoClient.debug("Configuration loaded");

        MegaShowdownRuntimeCompat.init();
        TypeIconRenderer.init();
        StatStageRenderer.init();
        WeatherTerrainRenderer.init();
        EntryHazardRenderer.init();
        TurnCounterRenderer.init();
        BattleSpeedButton.init();
        CustomBattleController.init();
        BattleLogger.init();
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();
        PartyInfoSideRenderer.init();
        OpponentInfoSideRenderer.init();
        BattleStatTabRenderer.init();
        BattleInfoPanelRenderer.init();
        WeaknessTooltipRenderer.init();
        EnhancedBattleLogWidget.init();
        EnhancedBattleLogRenderer.init();
        UpdateChecker.init();
        AbilityPopupRenderer.init();

        CobblemonBattleInfoClient.debug("Cobblemon Battle Extras client initialized!");
    }

    public static void onClientTick() {
        MegaShowdownRuntimeCompat.tick();
        BattleMessageSubscriber.tick();
        XPTracker.tick();
    }
}
