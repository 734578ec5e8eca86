// Stand-in for Mega Showdown's config class: its runtime option fields with their defaults.
package com.github.yajatkaul.mega_showdown.config;

public final class MegaShowdownConfig {
    public static boolean showBattleHUD = true;
    public static boolean showStatChanges = true;
    public static boolean showMoveInspector = true;
    public static int teraShardRequired = 50;
    public static int powerSpotRange = 10;
    public static int likoPendentDuration = 6000;
    public static int minBondingRequired = 200;
    public static boolean multipleMegas = false;
    public static boolean showdownFilesLoading = true;
    public static boolean mega = true;
    public static boolean zMoves = true;
    public static boolean teralization = true;
    public static boolean dynamax = true;
    public static boolean dynamaxAnywhere = false;
    public static boolean outSideMega = false;
    public static boolean outSideUltraBurst = false;
    public static boolean teraHats = true;
    public static boolean legacyTeraEffect = false;
    public static boolean debugMode = false;
    public static float dynamaxScaleFactor = 4.0f;
    public static double teraShardDropRate = 0.1;
    public static double stellarShardDropRate = 0.05;

    private MegaShowdownConfig() {}
}
