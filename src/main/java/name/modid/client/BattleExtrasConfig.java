/*
 * Holds the client settings as public fields of one shared instance that Gson reads from and
 * writes to a pretty-printed JSON file in the platform config directory. get() loads lazily on
 * first use. load() parses the file twice: first as a raw tree, to pick out a version number and
 * old keys that no longer map to fields, then into the class. It then either resets to defaults or
 * applies the migrations, and ends with a pass over the defaults that may save. The static
 * accessors clamp stored values into fixed ranges, and setters either save at once or, in their
 * Transient forms, change memory only until a matching save call.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

/**
 * Configuration manager for Cobblemon Battle Extras.
 * Saves/loads settings from a JSON file.
 */
public class BattleExtrasConfig {

    /**
     * One Gson instance serves both directions: fromJson maps top-level JSON keys onto same-named
     * fields, and toJson writes every field back with indentation, so the file on disk mirrors
     * this class's field list.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Name of the file resolved inside the platform config directory by getConfigFile.
     */
    private static final String CONFIG_FILE = "cobblemon-battle-extras.json";
    /**
     * load compares the configResetVersion stored in the file against this value. A file that
     * lacks the key or stores a smaller number is replaced by defaults in full, so raising this
     * constant discards saved settings once.
     */
    private static final int CURRENT_CONFIG_RESET_VERSION = 1;
    /**
     * Bound for every party tooltip offset getter, which clamps to -300..300; for example a stored
     * 450 reads as 300 and -999 as -300.
     */
    private static final int PARTY_TOOLTIP_OFFSET_LIMIT = 300;

    /**
     * The single shared instance read by every accessor through get(). load replaces it outright
     * rather than updating it, so a reference kept from an earlier get() call no longer sees
     * settings after a reload.
     */
    private static BattleExtrasConfig INSTANCE;

    // ===== GENERAL =====
    public boolean enableDebugLogging = false;
    /**
     * New instances carry the current constant; a file loaded with a lower or missing value
     * triggers the one-time reset in load.
     */
    public int configResetVersion = CURRENT_CONFIG_RESET_VERSION;

    // ===== BATTLE UI =====
    public boolean enableTypeIcons = true;
    public boolean enableStatStages = true;
    public int abilityPopupStyleMode = 1; // 0 = Off, 1 = Classic, 2 = Custom
    /**
     * While false, migrateLegacyDefaultsIfNeeded rewrites abilityPopupStyleMode from
     * enableAbilityPopups (true gives 1, false gives 0) and then sets this flag, so the boolean
     * stops mattering after the first load.
     */
    public boolean abilityPopupModeMigrated = false;
    public boolean enableAbilityPopups = true; // Legacy field kept only for config migration
    public float abilityPopupDuration = 3.0f; // Seconds (1-15)
    public boolean abilityPopupCentered = false;
    /**
     * Read through getStandbyHudTransparencyMode, which clamps to 0..2.
     */
    public int standbyHudTransparencyMode = 0; // 0-2
    public boolean enableWeatherTerrain = true;
    public boolean enableEntryHazards = true;
    public boolean enableControllerNavigation = false;
    public boolean enableAutoExpandLog = true;
    public int battleNameplateMode = 1; // 0 = Off, 1 = Simple, 2 = Classic Default, 3 = Alternative
    /**
     * Set by migrateLegacyBattleNameplateModeIfNeeded on the non-reset load path; until it is
     * true, old enableBattleNameplates and nameplateStyle keys in the file are translated into
     * battleNameplateMode.
     */
    public boolean battleNameplateModeMigrated = false;
    public float battleNameplateOpacity = 1.0f; // 0.0-1.0
    public float battleNameplateBrightness = 0.5f; // 0.0-1.0 (maps to 0-200% tint)
    public boolean enableScreensDisplay = true;
    public boolean enableVolatileStatusIcons = true;
    public int moveTooltipStyleMode = 1; // 0 = Off, 1 = Classic Detail, 2 = Minimal Detail
    /**
     * Read through getMoveTooltipScale, which clamps to 0.5..2.0 and turns exactly 0.75 into 0.97
     * when the move tooltip mode is 1.
     */
    public float moveTooltipScale = 0.75f;
    /**
     * migrateLegacyDefaultsIfNeeded moves a stored 0 to 1 once, guarded by
     * moveTooltipAnchorDefaultMigrated.
     */
    public int moveTooltipAnchorMode = 1; // 0 = Cursor, 1 = Panel
    /**
     * The getters clamp both offsets to -80..80; a stored pair of exactly (0, 0) is replaced by
     * (6, 13) once during migration.
     */
    public int moveTooltipOffsetX = 6;
    public int moveTooltipOffsetY = 13;
    public int partyInfoTooltipPlayerOffsetX = 0;
    public int partyInfoTooltipPlayerOffsetY = 0;
    public int partyInfoTooltipOpponentOffsetX = 0;
    public int partyInfoTooltipOpponentOffsetY = 0;
    public int partyInfoTooltipPlayerTextOffsetX = 0;
    public int partyInfoTooltipPlayerTextOffsetY = 0;
    public int partyInfoTooltipPlayerHorizontalTextOffsetX = -25;
    public int partyInfoTooltipPlayerHorizontalTextOffsetY = 23;
    public int partyInfoTooltipPlayer4TextOffsetX = -25;
    public int partyInfoTooltipPlayer4TextOffsetY = 0;
    public int partyInfoTooltipPlayer5TextOffsetX = -25;
    public int partyInfoTooltipPlayer5TextOffsetY = 0;
    public int partyInfoTooltipOpponentTextOffsetX = 0;
    public int partyInfoTooltipOpponentTextOffsetY = 0;
    public int partyInfoTooltipPlayer8OffsetX = 0;
    public int partyInfoTooltipPlayer8OffsetY = 0;
    public int partyInfoTooltipPlayer2OffsetX = 0;
    public int partyInfoTooltipPlayer2OffsetY = -23;
    public int partyInfoTooltipPlayer5OffsetX = 0;
    public int partyInfoTooltipPlayer5OffsetY = 0;
    public int partyInfoTooltipPlayer6OffsetX = 0;
    public int partyInfoTooltipPlayer6OffsetY = 23;
    public int partyInfoTooltipPlayer7OffsetX = 0;
    public int partyInfoTooltipPlayer7OffsetY = 23;
    public int partyInfoTooltipOpponent5OffsetX = 0;
    public int partyInfoTooltipOpponent5OffsetY = 0;
    /**
     * Each of these flags guards a one-time step in migrateLegacyDefaultsIfNeeded; once true and
     * saved, the step never runs again, so a value the user picks later is kept.
     * moveTooltipModeMigrated also stops migrateLegacyMoveTooltipModeIfNeeded from applying old
     * keys.
     */
    public boolean moveTooltipAnchorDefaultMigrated = false;
    public boolean moveTooltipModeMigrated = false;
    public boolean moveTooltipOffsetDefaultMigrated = false;
    public boolean partyInfoOpponentTooltipOffsetMigrated = false;
    public int switchTooltipStyleMode = 1; // 0 = Off, 1 = Classic, 2 = Custom
    /**
     * Same scheme as the ability popup flag: while false, load sets switchTooltipStyleMode to 1 or
     * 0 from enableSwitchTooltips.
     */
    public boolean switchTooltipModeMigrated = false;
    public boolean enableSwitchTooltips = true; // Legacy field kept only for config migration
    public boolean enableSwitchMatchupBorder = true;
    public boolean enableMoveDamageRange = true; // Show HP% damage range row on move tooltips

    // ===== AUTOMATION =====
    public boolean enableInstantNPCForfeit = false;
    public boolean enableBattleLogChatMessages = true;
    public boolean enableInstantWildRun = true;
    public boolean enableTurnCounter = true;
    public boolean enablePokemonCount = true;
    public boolean hideOpponentPokeballTypes = false;

    // ===== CONTROLS =====
    public boolean enableBButtonReenterBattle = true;
    public int battleBackKey = 340; // GLFW_KEY_LEFT_SHIFT
    /**
     * Read through getBattleAnimationSpeed, which clamps to 1.0..4.0 and maps NaN to 1.0.
     */
    public float battleAnimationSpeed = 1.0f;
    /**
     * Unlike most modes, these two style fields are not clamped on read: any value outside 0..2 is
     * reported as 2, not as the nearest bound.
     */
    public int battleSpeedButtonStyleMode = 1; // 0 = Off, 1 = Classic, 2 = Custom
    public int battleSpeedPopupStyleMode = 1; // 0 = Off, 1 = Classic, 2 = Custom
    public int weaknessTooltipStyleMode = 1; // 0 = Off, 1 = Classic, 2 = Custom
    /**
     * While false, load derives weaknessTooltipStyleMode from enableWeaknessTooltip (1 when true,
     * 0 when false) and then sets this flag.
     */
    public boolean weaknessTooltipModeMigrated = false;
    public boolean enableWeaknessTooltip = true; // Legacy field kept only for config migration

    // ===== BATTLE LOG =====
    public boolean enableBattleLogColoring = true;
    public boolean enableBattleLogRecording = false;

    // ===== STATUS BAR =====
    public boolean enableSpeedRange = true;
    public boolean hideBattleTiles = false;
    public boolean enableCustomTopBattleTiles = false;
    public boolean enableClassicTopTileAttachments = true;
    public boolean enableCustomEdgeStatTabs = false;
    public boolean enableCustomActionButtons = false;
    public boolean enableCustomMoveTiles = false;
    public boolean enableCustomTurnCounterUi = false;
    public boolean enableCustomPokemonCountUi = false;
    public boolean suppressMegaShowdownHudElements = true;
    /**
     * Only marked true by migrateLegacyDefaultsIfNeeded; the copying itself happens in
     * migrateRemovedCustomBattleTilesMasterIfNeeded, which spreads the old enableCustomBattleTiles
     * key over the six custom UI flags above.
     */
    public boolean customBattleUiSplitMigrated = false;
    public int playerStatTabOffsetX = 0;
    public int playerStatTabOffsetY = 0;
    public int opponentStatTabOffsetX = 0;
    public int opponentStatTabOffsetY = 0;
    public int partyInfoPanelOffsetX = 0;
    public int partyInfoPanelOffsetY = 0;
    /**
     * Read only while partyInfoSlotsLayoutModeMigrated is false: its value, clamped to 0..1, is
     * copied into both per-side modes below, so a stored 2 becomes 1 on each side.
     */
    public int partyInfoSlotsLayoutMode = 0; // 0 = Vertical, 1 = Horizontal, 2 = Hidden
    /**
     * Per-side modes are clamped to 0..2 on every load and on every read; 2 hides that side's
     * slots.
     */
    public int playerPartyInfoSlotsLayoutMode = 0;
    public int opponentPartyInfoSlotsLayoutMode = 0;
    public boolean partyInfoSlotsLayoutModeMigrated = false;
    public int opponentInfoPanelOffsetX = 0;
    public int opponentInfoPanelOffsetY = 0;
    public boolean enableXPGainedDisplay = true;

    // ===== BATTLE LOG POSITION =====
    public boolean useEnhancedBattleLogStyle = true;
    public boolean enableBattleInfoPanel = true;
    public boolean battleLogCustomPosition = false;
    /**
     * -1 marks no stored position; resetBattleLogPosition writes -1 back together with
     * battleLogCustomPosition false, and the getters return the raw value without clamping.
     */
    public int battleLogX = -1;
    public int battleLogY = -1;
    public float battleLogScale = 1.0f;
    public int battleLogWidth = 180;
    public int battleLogHeight = 120;
    public boolean battleLogExpanded = true;
    public float battleLogFontScale = 0.9f;
    /**
     * Index into the theme list; getEnhancedBattleLogTheme clamps it to the count
     * BattleUiThemePalette reports.
     */
    public int enhancedBattleLogTheme = 0;

    /**
     * The file is read the first time any accessor runs rather than at class load; later calls
     * return the cached instance without touching disk.
     */
    public static BattleExtrasConfig get() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    /**
     * Replaces INSTANCE in every branch: a missing file yields defaults that are written out at
     * once, a read or parse failure yields defaults without writing, and a good file goes through
     * reset or migration.
     */
    public static void load() {
        File configFile = getConfigFile();

        // An unreadable or malformed file falls to the catch below and is left as it is on disk.
        if (configFile.exists()) {
            try (FileReader reader = new FileReader(configFile)) {
                // Parsed to a tree first so keys with no matching field can be inspected before
                // Gson ignores them during the typed conversion below.
                JsonElement json = JsonParser.parseReader(reader);
                // Boxed types tell a key that is absent (null) from one present with a false or
                // zero value, which the migrations rely on.
                Boolean legacyCustomBattleTilesMaster = null;
                Integer legacyMoveTooltipMode = null;
                Boolean legacyBattleNameplatesEnabled = null;
                Integer legacyNameplateStyle = null;
                Integer loadedConfigResetVersion = null;
                if (json != null && json.isJsonObject()) {
                    JsonObject root = json.getAsJsonObject();
                    // getAsInt on a non-numeric primitive such as true or "abc" throws
                    // NumberFormatException, which the catch handles by falling back to defaults.
                    if (root.has("configResetVersion") && root.get("configResetVersion").isJsonPrimitive()) {
                        loadedConfigResetVersion = root.get("configResetVersion").getAsInt();
                    }
                    if (root.has("enableCustomBattleTiles") && root.get("enableCustomBattleTiles").isJsonPrimitive()) {
                        legacyCustomBattleTilesMaster = root.get("enableCustomBattleTiles").getAsBoolean();
                    }
                    if (root.has("enableMoveTooltips") && root.get("enableMoveTooltips").isJsonPrimitive()) {
                        boolean legacyEnabled = root.get("enableMoveTooltips").getAsBoolean();
                        // A missing or non-primitive enableVanillaStyleMoveTooltips counts as
                        // false.
                        boolean legacyVanillaStyle = root.has("enableVanillaStyleMoveTooltips")
                                && root.get("enableVanillaStyleMoveTooltips").isJsonPrimitive()
                                && root.get("enableVanillaStyleMoveTooltips").getAsBoolean();
                        // Collapses the two old booleans into a mode: disabled gives 0 whatever
                        // the style, enabled with vanilla style gives 1, enabled without it gives
                        // 2.
                        legacyMoveTooltipMode = !legacyEnabled ? 0 : legacyVanillaStyle ? 1 : 2;
                    }
                    if (root.has("enableBattleNameplates") && root.get("enableBattleNameplates").isJsonPrimitive()) {
                        legacyBattleNameplatesEnabled = root.get("enableBattleNameplates").getAsBoolean();
                    }
                    if (root.has("nameplateStyle") && root.get("nameplateStyle").isJsonPrimitive()) {
                        legacyNameplateStyle = root.get("nameplateStyle").getAsInt();
                    }
                }
                // If Gson returns null here, defaults are used instead, so the code below can rely
                // on INSTANCE being non-null.
                INSTANCE = GSON.fromJson(json, BattleExtrasConfig.class);
                if (INSTANCE == null) {
                    INSTANCE = new BattleExtrasConfig();
                }
                // A file without configResetVersion, or with a smaller one, is dropped entirely,
                // including the old-key values parsed above.
                boolean applyOneTimeReset = loadedConfigResetVersion == null
                        || loadedConfigResetVersion < CURRENT_CONFIG_RESET_VERSION;
                if (applyOneTimeReset) {
                    // The three old-key migrations are skipped on this path, so old keys in a
                    // reset file have no effect.
                    INSTANCE = new BattleExtrasConfig();
                } else {
                    // Order matters: migrateLegacyMoveTooltipModeIfNeeded acts only while
                    // moveTooltipModeMigrated is false, and the defaults pass on the next line
                    // sets that flag, so reversing the order would drop the old move tooltip
                    // setting.
                    migrateRemovedCustomBattleTilesMasterIfNeeded(legacyCustomBattleTilesMaster);
                    migrateLegacyMoveTooltipModeIfNeeded(legacyMoveTooltipMode);
                    migrateLegacyBattleNameplateModeIfNeeded(legacyBattleNameplatesEnabled, legacyNameplateStyle);
                }
                // Runs on both paths; on a fresh default instance every migration flag is false,
                // so this pass flips them and saves, which is how a reset reaches the file.
                migrateLegacyDefaultsIfNeeded();
                CobblemonBattleInfoClient.debug("Loaded config from {}", configFile.getAbsolutePath());
            } catch (IOException | JsonParseException | NumberFormatException e) {
                CobblemonBattleInfoClient.LOGGER.error("Failed to load config: {}", e.getMessage());
                // Defaults replace the settings in memory only; nothing is saved here, so the file
                // stays unchanged until some later save overwrites it.
                INSTANCE = new BattleExtrasConfig();
            }
        } else {
            INSTANCE = new BattleExtrasConfig();
            // Only creates the file; no migration pass runs, so the new file's migration flags
            // stay false until the next load handles them.
            save(); // Create default config file
        }
    }

    /**
     * Writes the whole current instance, overwriting the file; an IOException is logged and not
     * rethrown, so callers get no signal either way.
     */
    public static void save() {
        // A save before any load writes a fresh default instance, since this branch does not read
        // the existing file.
        if (INSTANCE == null) {
            INSTANCE = new BattleExtrasConfig();
        }

        File configFile = getConfigFile();

        try {
            // Creates the config directory if it does not exist yet, so the FileWriter below has a
            // directory to write into on the first save.
            configFile.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(INSTANCE, writer);
                CobblemonBattleInfoClient.debug("Saved config to {}", configFile.getAbsolutePath());
            }
        } catch (IOException e) {
            CobblemonBattleInfoClient.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * Resolved on every call, so the location follows whatever Services.PLATFORM reports as its
     * config directory at that moment.
     */
    private static File getConfigFile() {
        return Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE).toFile();
    }

    /**
     * Applies one-time corrections guarded by the *Migrated flags and clamps the per-side party
     * slot modes, saving only when a flag was flipped or a value replaced.
     */
    private static void migrateLegacyDefaultsIfNeeded() {
        if (INSTANCE == null) {
            return;
        }

        boolean changed = false;

        // Anchor mode 0 is moved to 1 only on this first pass; the flag is set whether or not the
        // value changed, so a 0 chosen later is kept.
        if (!INSTANCE.moveTooltipAnchorDefaultMigrated) {
            if (INSTANCE.moveTooltipAnchorMode == 0) {
                INSTANCE.moveTooltipAnchorMode = 1;
                changed = true;
            }

            INSTANCE.moveTooltipAnchorDefaultMigrated = true;
            changed = true;
        }

        if (!INSTANCE.moveTooltipModeMigrated) {
            // Clamps to 0..2 after migrateLegacyMoveTooltipModeIfNeeded has applied any old keys,
            // then closes that path by setting the flag.
            INSTANCE.moveTooltipStyleMode = Math.max(0, Math.min(2, INSTANCE.moveTooltipStyleMode));
            INSTANCE.moveTooltipModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.moveTooltipOffsetDefaultMigrated) {
            // Only the exact pair (0, 0) is replaced; a file with, for example, (0, 5) keeps its
            // values.
            if (INSTANCE.moveTooltipOffsetX == 0 && INSTANCE.moveTooltipOffsetY == 0) {
                INSTANCE.moveTooltipOffsetX = 6;
                INSTANCE.moveTooltipOffsetY = 13;
                changed = true;
            }

            INSTANCE.moveTooltipOffsetDefaultMigrated = true;
            changed = true;
        }

        if (!INSTANCE.partyInfoSlotsLayoutModeMigrated) {
            // Clamped to 0..1, so a stored 2 becomes 1 (horizontal) on both sides rather than 2
            // (hidden).
            int legacyMode = Math.max(0, Math.min(1, INSTANCE.partyInfoSlotsLayoutMode));
            INSTANCE.playerPartyInfoSlotsLayoutMode = legacyMode;
            INSTANCE.opponentPartyInfoSlotsLayoutMode = legacyMode;
            INSTANCE.partyInfoSlotsLayoutModeMigrated = true;
            changed = true;
        }

        // Clamped on every load, not just once, but without setting changed, so a corrected value
        // reaches the file only when some other step saves.
        INSTANCE.playerPartyInfoSlotsLayoutMode =
                Math.max(0, Math.min(2, INSTANCE.playerPartyInfoSlotsLayoutMode));
        INSTANCE.opponentPartyInfoSlotsLayoutMode =
                Math.max(0, Math.min(2, INSTANCE.opponentPartyInfoSlotsLayoutMode));

        if (!INSTANCE.partyInfoOpponentTooltipOffsetMigrated) {
            // Only the exact value -14 is reset to 0; any other stored X offset is kept.
            if (INSTANCE.partyInfoTooltipOpponentOffsetX == -14) {
                INSTANCE.partyInfoTooltipOpponentOffsetX = 0;
                changed = true;
            }

            INSTANCE.partyInfoOpponentTooltipOffsetMigrated = true;
            changed = true;
        }

        if (!INSTANCE.abilityPopupModeMigrated) {
            // Overwrites any existing style mode: a file with abilityPopupStyleMode 2 but this
            // flag false ends up with 1 if enableAbilityPopups is true, never 2.
            INSTANCE.abilityPopupStyleMode = INSTANCE.enableAbilityPopups ? 1 : 0;
            INSTANCE.abilityPopupModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.switchTooltipModeMigrated) {
            INSTANCE.switchTooltipStyleMode = INSTANCE.enableSwitchTooltips ? 1 : 0;
            INSTANCE.switchTooltipModeMigrated = true;
            changed = true;
        }

        if (!INSTANCE.weaknessTooltipModeMigrated) {
            INSTANCE.weaknessTooltipStyleMode = INSTANCE.enableWeaknessTooltip ? 1 : 0;
            INSTANCE.weaknessTooltipModeMigrated = true;
            changed = true;
        }

        // No values move here; the flag is only recorded as done.
        if (!INSTANCE.customBattleUiSplitMigrated) {
            INSTANCE.customBattleUiSplitMigrated = true;
            changed = true;
        }

        // One save covers every step above, so this method writes the file at most once per load.
        if (changed) {
            save();
        }
    }

    /**
     * Translates the old nameplate keys into battleNameplateMode, then marks the step done and
     * saves; it is called only on the non-reset path and acts only while
     * battleNameplateModeMigrated is false.
     */
    private static void migrateLegacyBattleNameplateModeIfNeeded(Boolean legacyEnabled, Integer legacyStyle) {
        if (INSTANCE == null || INSTANCE.battleNameplateModeMigrated) {
            return;
        }

        boolean changed = false;
        // With neither old key present, the stored mode is only clamped to 0..3.
        if (legacyEnabled == null && legacyStyle == null) {
            INSTANCE.battleNameplateMode = Math.max(0, Math.min(3, INSTANCE.battleNameplateMode));
        } else {
            // A missing style counts as 2; for example enableBattleNameplates true with
            // nameplateStyle 7 clamps to 2 and gives mode 1, while nameplateStyle 0 gives mode 2
            // and 1 gives mode 3.
            int resolvedLegacyStyle = legacyStyle == null ? 2 : Math.max(0, Math.min(2, legacyStyle));
            // An explicit false turns nameplates off whatever the style; a null enabled value with
            // a style present still maps the style.
            if (legacyEnabled != null && !legacyEnabled) {
                INSTANCE.battleNameplateMode = 0;
            } else if (resolvedLegacyStyle == 2) {
                INSTANCE.battleNameplateMode = 1;
            } else if (resolvedLegacyStyle == 0) {
                INSTANCE.battleNameplateMode = 2;
            } else {
                INSTANCE.battleNameplateMode = 3;
            }
            changed = true;
        }

        INSTANCE.battleNameplateModeMigrated = true;
        // changed is forced true, so this method saves every time it gets past the guard, even
        // when only the flag moved.
        changed = true;
        if (changed) {
            save();
        }
    }

    /**
     * No flag guards this: it reapplies the old enableCustomBattleTiles value to all six custom UI
     * toggles on each non-reset load where that key is still in the file; save writes only
     * declared fields, so the key is gone once the file is rewritten.
     */
    private static void migrateRemovedCustomBattleTilesMasterIfNeeded(Boolean legacyCustomBattleTilesMaster) {
        if (INSTANCE == null || legacyCustomBattleTilesMaster == null) {
            return;
        }

        INSTANCE.enableCustomTopBattleTiles = legacyCustomBattleTilesMaster;
        INSTANCE.enableCustomEdgeStatTabs = legacyCustomBattleTilesMaster;
        INSTANCE.enableCustomActionButtons = legacyCustomBattleTilesMaster;
        INSTANCE.enableCustomMoveTiles = legacyCustomBattleTilesMaster;
        INSTANCE.enableCustomTurnCounterUi = legacyCustomBattleTilesMaster;
        INSTANCE.enableCustomPokemonCountUi = legacyCustomBattleTilesMaster;
    }

    /**
     * Writes the mode decoded in load, clamped to 0..2, but leaves moveTooltipModeMigrated unset;
     * migrateLegacyDefaultsIfNeeded sets it afterwards.
     */
    private static void migrateLegacyMoveTooltipModeIfNeeded(Integer legacyMoveTooltipMode) {
        if (INSTANCE == null || INSTANCE.moveTooltipModeMigrated || legacyMoveTooltipMode == null) {
            return;
        }

        INSTANCE.moveTooltipStyleMode = Math.max(0, Math.min(2, legacyMoveTooltipMode));
    }

    // ===== CONVENIENCE ACCESSORS =====

    public static boolean isTypeIconsEnabled() {
        // Each simple accessor goes through get(), so whichever one runs first triggers load if
        // nothing else has.
        return get().enableTypeIcons;
    }

    public static boolean isStatStagesEnabled() {
        return get().enableStatStages;
    }

    public static boolean isSpeedRangeEnabled() {
        return get().enableSpeedRange;
    }

    public static boolean isHideBattleTilesEnabled() {
        return get().hideBattleTiles;
    }

    public static boolean useCustomTopBattleTiles() {
        return get().enableCustomTopBattleTiles;
    }

    public static boolean isClassicTopTileAttachmentsEnabled() {
        return get().enableClassicTopTileAttachments;
    }

    public static boolean useCustomEdgeStatTabs() {
        return get().enableCustomEdgeStatTabs;
    }

    /**
     * True only when custom top tiles are on and custom edge stat tabs are off, so turning on edge
     * tabs disables this HUD even with custom top tiles enabled.
     */
    public static boolean useClassicTopTileStatHud() {
        return useCustomTopBattleTiles() && !useCustomEdgeStatTabs();
    }

    public static boolean useCustomActionButtons() {
        return get().enableCustomActionButtons;
    }

    public static boolean useCustomMoveTiles() {
        return get().enableCustomMoveTiles;
    }

    public static boolean useCustomTurnCounterUi() {
        return get().enableCustomTurnCounterUi;
    }

    public static boolean useCustomPokemonCountUi() {
        return get().enableCustomPokemonCountUi;
    }

    public static boolean useEdgeStatTabs() {
        return useCustomEdgeStatTabs();
    }

    /**
     * The clamped mode getters map out-of-range values to the nearest bound, so a stored -1 reads
     * as 0 (off) and 5 as 2 (custom); the boolean helpers derive from the clamped mode.
     */
    public static boolean isAbilityPopupsEnabled() {
        return getAbilityPopupMode() != 0;
    }

    public static int getAbilityPopupMode() {
        int mode = get().abilityPopupStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicAbilityPopupsEnabled() {
        return getAbilityPopupMode() == 1;
    }

    public static boolean isCustomAbilityPopupsEnabled() {
        return getAbilityPopupMode() == 2;
    }

    /**
     * Worked values: 20 reads as 15, 0.5 as 1, NaN as the 3-second default. NaN needs its own
     * check because Math.max and Math.min return NaN when given NaN.
     */
    public static float getAbilityPopupDurationSeconds() {
        float seconds = get().abilityPopupDuration;
        if (Float.isNaN(seconds)) {
            return 3.0f;
        }
        return Math.max(1.0f, Math.min(15.0f, seconds));
    }

    public static boolean isAbilityPopupCentered() {
        return get().abilityPopupCentered;
    }

    public static int getStandbyHudTransparencyMode() {
        int mode = get().standbyHudTransparencyMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isWeatherTerrainEnabled() {
        return get().enableWeatherTerrain;
    }

    public static boolean isEntryHazardsEnabled() {
        return get().enableEntryHazards;
    }

    public static boolean isControllerNavigationEnabled() {
        return get().enableControllerNavigation;
    }

    public static boolean isAutoExpandLogEnabled() {
        return get().enableAutoExpandLog;
    }

    /**
     * Constant result; no config field backs this setting, so nothing in the file can turn it off.
     */
    public static boolean isSelectionHighlightEnabled() {
        return true;
    }

    public static boolean isBattleNameplatesEnabled() {
        return getBattleNameplateMode() != 0;
    }

    public static boolean useAlternativeNameplateStyle() {
        return getBattleNameplateMode() == 3;
    }

    public static boolean useSimplifiedNameplateStyle() {
        return getBattleNameplateMode() == 1;
    }

    /**
     * Maps the current mode back to the old style numbering, the reverse of the nameplate
     * migration: mode 1 gives 2, 2 gives 0, 3 gives 1, and mode 0 (off) also reports 2.
     */
    public static int getNameplateStyle() {
        return switch (getBattleNameplateMode()) {
            case 0 -> 2;
            case 1 -> 2;
            case 2 -> 0;
            case 3 -> 1;
            default -> 2;
        };
    }

    /**
     * Steps through 0, 1, 2, 3 and back to 0, starting from the clamped mode; it changes memory
     * only and does not save.
     */
    public static void cycleNameplateStyle() {
        get().battleNameplateMode = (getBattleNameplateMode() + 1) % 4;
    }

    public static int getBattleNameplateMode() {
        int mode = get().battleNameplateMode;
        return Math.max(0, Math.min(3, mode));
    }

    public static float getBattleNameplateOpacity() {
        float v = get().battleNameplateOpacity;
        if (Float.isNaN(v)) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    /**
     * Clamps to 0..1 and doubles, so the default 0.5 returns 1.0 (100% tint) and 0.75 returns 1.5;
     * NaN returns 1.0, the same as the default.
     */
    public static float getBattleNameplateBrightness() {
        float v = get().battleNameplateBrightness;
        if (Float.isNaN(v)) return 1.0f;
        v = Math.max(0.0f, Math.min(1.0f, v));
        return v * 2.0f;
    }

    public static boolean isScreensDisplayEnabled() {
        return get().enableScreensDisplay;
    }

    public static boolean isVolatileStatusIconsEnabled() {
        return get().enableVolatileStatusIcons;
    }

    public static boolean isMoveTooltipsEnabled() {
        return getMoveTooltipMode() != 0;
    }

    public static boolean isMegaShowdownHudSuppressionEnabled() {
        return get().suppressMegaShowdownHudElements;
    }

    /**
     * These three checks share one setting, so they cannot be toggled separately.
     */
    public static boolean shouldSuppressMegaShowdownBattleHud() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    public static boolean shouldSuppressMegaShowdownStatChanges() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    public static boolean shouldSuppressMegaShowdownMoveInspector() {
        return isMegaShowdownHudSuppressionEnabled();
    }

    /**
     * In mode 1, a NaN, zero or negative scale, or one within 0.0001 of 0.75 after clamping,
     * becomes 0.97, while other modes use 0.75 for the invalid cases. Other values clamp to
     * 0.5..2.0, so 3.0 reads as 2.0 and 0.3 as 0.5.
     */
    public static float getMoveTooltipScale() {
        float scale = get().moveTooltipScale;
        if (Float.isNaN(scale) || scale <= 0.0f) {
            return isVanillaStyleMoveTooltipsEnabled() ? 0.97f : 0.75f;
        }
        scale = Math.max(0.5f, Math.min(2.0f, scale));
        if (isVanillaStyleMoveTooltipsEnabled() && Math.abs(scale - 0.75f) < 0.0001f) {
            return 0.97f;
        }
        return scale;
    }

    public static int getMoveTooltipMode() {
        int mode = get().moveTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    /**
     * Any negative value reads as 0 and anything above 1 as 1.
     */
    public static int getMoveTooltipAnchorMode() {
        int mode = get().moveTooltipAnchorMode;
        return Math.max(0, Math.min(1, mode));
    }

    /**
     * Clamped to -80..80, a tighter range than the party tooltip offsets; for example 100 reads as
     * 80.
     */
    public static int getMoveTooltipOffsetX() {
        return Math.max(-80, Math.min(80, get().moveTooltipOffsetX));
    }

    public static int getMoveTooltipOffsetY() {
        return Math.max(-80, Math.min(80, get().moveTooltipOffsetY));
    }

    /**
     * Every party tooltip getter below follows the same pattern: read the raw field through get()
     * and clamp to plus or minus PARTY_TOOLTIP_OFFSET_LIMIT, leaving the stored value unchanged.
     */
    public static int getPartyInfoTooltipPlayerOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerOffsetX));
    }

    public static int getPartyInfoTooltipPlayerOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerOffsetY));
    }

    public static int getPartyInfoTooltipOpponentOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentOffsetX));
    }

    public static int getPartyInfoTooltipOpponentOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentOffsetY));
    }

    public static int getPartyInfoTooltipPlayerTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerTextOffsetX));
    }

    public static int getPartyInfoTooltipPlayerTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerTextOffsetY));
    }

    public static int getPartyInfoTooltipPlayerHorizontalTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerHorizontalTextOffsetX));
    }

    public static int getPartyInfoTooltipPlayerHorizontalTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayerHorizontalTextOffsetY));
    }

    public static int getPartyInfoTooltipPlayer4TextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer4TextOffsetX));
    }

    public static int getPartyInfoTooltipPlayer4TextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer4TextOffsetY));
    }

    public static int getPartyInfoTooltipPlayer5TextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5TextOffsetX));
    }

    public static int getPartyInfoTooltipPlayer5TextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5TextOffsetY));
    }

    public static int getPartyInfoTooltipOpponentTextOffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentTextOffsetX));
    }

    public static int getPartyInfoTooltipOpponentTextOffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponentTextOffsetY));
    }

    public static int getPartyInfoTooltipPlayer8OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer8OffsetX));
    }

    public static int getPartyInfoTooltipPlayer8OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer8OffsetY));
    }

    public static int getPartyInfoTooltipPlayer2OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer2OffsetX));
    }

    public static int getPartyInfoTooltipPlayer2OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer2OffsetY));
    }

    public static int getPartyInfoTooltipPlayer5OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5OffsetX));
    }

    public static int getPartyInfoTooltipPlayer5OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer5OffsetY));
    }

    public static int getPartyInfoTooltipPlayer6OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer6OffsetX));
    }

    public static int getPartyInfoTooltipPlayer6OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer6OffsetY));
    }

    public static int getPartyInfoTooltipPlayer7OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer7OffsetX));
    }

    public static int getPartyInfoTooltipPlayer7OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipPlayer7OffsetY));
    }

    public static int getPartyInfoTooltipOpponent5OffsetX() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponent5OffsetX));
    }

    public static int getPartyInfoTooltipOpponent5OffsetY() {
        return Math.max(-PARTY_TOOLTIP_OFFSET_LIMIT, Math.min(PARTY_TOOLTIP_OFFSET_LIMIT, get().partyInfoTooltipOpponent5OffsetY));
    }

    /**
     * Mode 1 is the style for which getMoveTooltipScale swaps 0.75 for 0.97.
     */
    public static boolean isVanillaStyleMoveTooltipsEnabled() {
        return getMoveTooltipMode() == 1;
    }

    public static boolean isSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() != 0;
    }

    public static int getSwitchTooltipMode() {
        int mode = get().switchTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() == 1;
    }

    public static boolean isCustomSwitchTooltipsEnabled() {
        return getSwitchTooltipMode() == 2;
    }

    public static boolean isSwitchMatchupBorderEnabled() {
        return get().enableSwitchMatchupBorder;
    }

    public static boolean isMoveDamageRangeEnabled() {
        return get().enableMoveDamageRange;
    }

    public static boolean isInstantNPCForfeitEnabled() {
        return get().enableInstantNPCForfeit;
    }

    public static boolean isBattleLogChatMessagesEnabled() {
        return get().enableBattleLogChatMessages;
    }

    public static boolean isInstantWildRunEnabled() {
        return get().enableInstantWildRun;
    }

    public static boolean isTurnCounterEnabled() {
        return get().enableTurnCounter;
    }

    public static boolean isPokemonCountEnabled() {
        return get().enablePokemonCount;
    }

    public static boolean hideOpponentPokeballTypes() {
        return get().hideOpponentPokeballTypes;
    }

    public static boolean isBButtonReenterBattleEnabled() {
        return get().enableBButtonReenterBattle;
    }

    public static int getBattleBackKey() {
        return get().battleBackKey;
    }

    /**
     * Stores the key code as given, without checking it, and saves at once.
     */
    public static void setBattleBackKey(int keyCode) {
        get().battleBackKey = keyCode;
        save();
    }

    public static float getBattleAnimationSpeed() {
        float speed = get().battleAnimationSpeed;
        if (Float.isNaN(speed)) {
            return 1.0f;
        }
        return Math.max(1.0f, Math.min(4.0f, speed));
    }

    /**
     * Out-of-range values fall back to 2 (custom) rather than clamping, so -1 reads as 2 here
     * while the same value reads as 0 in getWeaknessTooltipMode.
     */
    public static int getBattleSpeedButtonStyleMode() {
        int mode = get().battleSpeedButtonStyleMode;
        return mode >= 0 && mode <= 2 ? mode : 2;
    }

    public static boolean isBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() != 0;
    }

    public static boolean isClassicBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() == 1;
    }

    public static boolean isCustomBattleSpeedButtonEnabled() {
        return getBattleSpeedButtonStyleMode() == 2;
    }

    /**
     * Same fallback as the button style: anything outside 0..2 reads as 2.
     */
    public static int getBattleSpeedPopupStyleMode() {
        int mode = get().battleSpeedPopupStyleMode;
        return mode >= 0 && mode <= 2 ? mode : 2;
    }

    public static boolean isBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() != 0;
    }

    public static boolean isClassicBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() == 1;
    }

    public static boolean isCustomBattleSpeedPopupEnabled() {
        return getBattleSpeedPopupStyleMode() == 2;
    }

    public static boolean isWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() != 0;
    }

    public static int getWeaknessTooltipMode() {
        int mode = get().weaknessTooltipStyleMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static boolean isClassicWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() == 1;
    }

    public static boolean isCustomWeaknessTooltipEnabled() {
        return getWeaknessTooltipMode() == 2;
    }

    public static boolean isBattleLogColoringEnabled() {
        return get().enableBattleLogColoring;
    }

    public static boolean isBattleLogRecordingEnabled() {
        return get().enableBattleLogRecording;
    }

    public static boolean isXPGainedDisplayEnabled() {
        return get().enableXPGainedDisplay;
    }

    // ===== BATTLE LOG POSITION ACCESSORS =====

    public static boolean isBattleLogCustomPosition() {
        return get().battleLogCustomPosition;
    }

    public static int getBattleLogX() {
        return get().battleLogX;
    }

    public static int getBattleLogY() {
        return get().battleLogY;
    }

    /**
     * Marks the position as custom and saves right away; the Transient variant below makes the
     * same change without writing the file.
     */
    public static void setBattleLogPosition(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
        save();
    }

    /**
     * Same update as setBattleLogPosition but in memory only; saveBattleLogLayout or any other
     * save writes it later.
     */
    public static void setBattleLogPositionTransient(int x, int y) {
        get().battleLogCustomPosition = true;
        get().battleLogX = x;
        get().battleLogY = y;
    }

    /**
     * Restores the non-custom state with -1 coordinates and saves.
     */
    public static void resetBattleLogPosition() {
        get().battleLogCustomPosition = false;
        get().battleLogX = -1;
        get().battleLogY = -1;
        save();
    }

    /**
     * Clamped on read to 0.5..2.0; the setter applies the same clamp before storing, so values
     * written through it never go out of range.
     */
    public static float getBattleLogScale() {
        float scale = get().battleLogScale;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    public static void setBattleLogScale(float scale) {
        get().battleLogScale = Math.max(0.5f, Math.min(2.0f, scale));
        save();
    }

    // ===== STAT TABS POSITION ACCESSORS =====

    public static int getPlayerStatTabOffsetX() {
        return get().playerStatTabOffsetX;
    }

    public static int getPlayerStatTabOffsetY() {
        return get().playerStatTabOffsetY;
    }

    public static int getOpponentStatTabOffsetX() {
        return get().opponentStatTabOffsetX;
    }

    public static int getOpponentStatTabOffsetY() {
        return get().opponentStatTabOffsetY;
    }

    /**
     * Both forms write through setStatTabOffsetsInternal; only this one saves, while the Transient
     * form leaves saving to saveStatTabLayout.
     */
    public static void setStatTabOffsets(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
        save();
    }

    public static void setStatTabOffsetsTransient(boolean playerSide, int x, int y) {
        setStatTabOffsetsInternal(playerSide, x, y);
    }

    /**
     * Each save*Layout method here is a plain save call that writes the full config, not just the
     * named section.
     */
    public static void saveStatTabLayout() {
        save();
    }

    public static int getPartyInfoPanelOffsetX() {
        return get().partyInfoPanelOffsetX;
    }

    public static int getPartyInfoPanelOffsetY() {
        return get().partyInfoPanelOffsetY;
    }

    /**
     * Limits the player mode to 0..1, so a hidden player side (2) reports 1, horizontal.
     */
    public static int getPartyInfoSlotsLayoutMode() {
        return Math.min(1, getPlayerPartyInfoSlotsLayoutMode());
    }

    public static boolean isPartyInfoSlotsHorizontalLayout() {
        return isPlayerPartyInfoSlotsHorizontalLayout();
    }

    public static int getPlayerPartyInfoSlotsLayoutMode() {
        int mode = get().playerPartyInfoSlotsLayoutMode;
        return Math.max(0, Math.min(2, mode));
    }

    public static int getOpponentPartyInfoSlotsLayoutMode() {
        int mode = get().opponentPartyInfoSlotsLayoutMode;
        return Math.max(0, Math.min(2, mode));
    }

    /**
     * Mode 2 hides the slots; 0 and 1 both show them, differing only in orientation.
     */
    public static boolean isPlayerPartyInfoSlotsEnabled() {
        return getPlayerPartyInfoSlotsLayoutMode() != 2;
    }

    public static boolean isOpponentPartyInfoSlotsEnabled() {
        return getOpponentPartyInfoSlotsLayoutMode() != 2;
    }

    public static boolean isPlayerPartyInfoSlotsHorizontalLayout() {
        return getPlayerPartyInfoSlotsLayoutMode() == 1;
    }

    public static boolean isOpponentPartyInfoSlotsHorizontalLayout() {
        return getOpponentPartyInfoSlotsLayoutMode() == 1;
    }

    /**
     * Stores through the Transient setter and then saves, so both paths write the fields the same
     * way.
     */
    public static void setPartyInfoPanelOffsets(int x, int y) {
        setPartyInfoPanelOffsetsTransient(x, y);
        save();
    }

    public static void setPartyInfoPanelOffsetsTransient(int x, int y) {
        get().partyInfoPanelOffsetX = x;
        get().partyInfoPanelOffsetY = y;
    }

    public static void savePartyInfoPanelLayout() {
        save();
    }

    public static int getOpponentInfoPanelOffsetX() {
        return get().opponentInfoPanelOffsetX;
    }

    public static int getOpponentInfoPanelOffsetY() {
        return get().opponentInfoPanelOffsetY;
    }

    /**
     * Same pattern as the party panel: the Transient setter stores the pair, then save writes the
     * file.
     */
    public static void setOpponentInfoPanelOffsets(int x, int y) {
        setOpponentInfoPanelOffsetsTransient(x, y);
        save();
    }

    public static void setOpponentInfoPanelOffsetsTransient(int x, int y) {
        get().opponentInfoPanelOffsetX = x;
        get().opponentInfoPanelOffsetY = y;
    }

    public static void saveOpponentInfoPanelLayout() {
        save();
    }

    /**
     * playerSide chooses which pair of fields receives both coordinates; no clamping is applied.
     */
    private static void setStatTabOffsetsInternal(boolean playerSide, int x, int y) {
        if (playerSide) {
            get().playerStatTabOffsetX = x;
            get().playerStatTabOffsetY = y;
        } else {
            get().opponentStatTabOffsetX = x;
            get().opponentStatTabOffsetY = y;
        }
    }

    public static boolean useEnhancedBattleLogStyle() {
        return get().useEnhancedBattleLogStyle;
    }

    public static int getBattleLogWidth() {
        return get().battleLogWidth;
    }

    public static int getBattleLogHeight() {
        return get().battleLogHeight;
    }

    public static boolean isBattleLogExpanded() {
        return get().battleLogExpanded;
    }

    /**
     * Sizes are stored and returned as given, with no bounds check in either direction.
     */
    public static void setBattleLogSize(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
        save();
    }

    public static void setBattleLogSizeTransient(int width, int height) {
        get().battleLogWidth = width;
        get().battleLogHeight = height;
    }

    /**
     * Saves immediately, unlike the Transient size and position setters.
     */
    public static void setBattleLogExpanded(boolean expanded) {
        get().battleLogExpanded = expanded;
        save();
    }

    public static void saveBattleLogLayout() {
        save();
    }

    public static float getBattleLogFontScale() {
        float scale = get().battleLogFontScale;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    /**
     * Starts from the clamped current scale and clamps the sum again, so 1.95 plus 0.1 gives 2.0;
     * it does not save, so the change lasts only until some later save call writes it.
     */
    public static void adjustBattleLogFontScale(float delta) {
        float current = getBattleLogFontScale();
        get().battleLogFontScale = Math.max(0.5f, Math.min(2.0f, current + delta));
    }

    /**
     * Clamped to 0..count-1 using the current theme count; if that count were 0 the upper bound is
     * -1 and the result is 0.
     */
    public static int getEnhancedBattleLogTheme() {
        int theme = get().enhancedBattleLogTheme;
        return Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
    }

    /**
     * Clamps with the same bounds as the getter before storing, then saves.
     */
    public static void setEnhancedBattleLogTheme(int theme) {
        get().enhancedBattleLogTheme = Math.max(0, Math.min(BattleUiThemePalette.getBattleLogThemeCount() - 1, theme));
        save();
    }

    public static boolean isDebugLoggingEnabled() {
        return get().enableDebugLogging;
    }

    public static boolean isBattleInfoPanelEnabled() {
        return get().enableBattleInfoPanel;
    }
}
