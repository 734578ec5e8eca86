/*
 * Forces Mega Showdown's battle HUD, stat-change and move-tooltip displays off while this mod's
 * suppression setting is on, both in the loaded Mega Showdown config class via reflection and in
 * its JSON config file. init makes one pass with a file check; tick reapplies the runtime override
 * on each call and rechecks the file when suppression has just turned on or when a countdown runs
 * out. The two static fields carry that countdown and the previous enabled state between calls.
 * Nothing happens when the mega_showdown mod is not loaded.
 */
package name.modid.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import name.modid.CobblemonBattleExtras;
import name.modid.platform.Services;

final class MegaShowdownRuntimeCompat {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String MEGA_SHOWDOWN_MOD_ID = "mega_showdown";
    private static final String MEGA_CONFIG_CLASS = "com.github.yajatkaul.mega_showdown.config.MegaShowdownConfig";
    private static final String SHOW_BATTLE_HUD_KEY = "showBattleHUD";
    private static final String SHOW_STAT_CHANGES_KEY = "showStatChanges";
    private static final String SHOW_MOVE_TOOLTIPS_KEY = "showMoveTooltips";
    /**
     * After a file check the countdown starts at 40 and drops by one per tick call, so the next
     * check runs on the 41st call after it.
     */
    private static final int FILE_SYNC_INTERVAL_TICKS = 40;

    /**
     * Counts down tick calls until the next file check; 0 means a check is due.
     */
    private static int ticksUntilFileSync = 0;
    /**
     * Whether the previous tick or init saw suppression enabled; a false-to-true change forces a
     * file check on that same tick.
     */
    private static boolean lastSuppressionEnabled = false;

    private MegaShowdownRuntimeCompat() {
    }

    static void init() {
        if (!Services.PLATFORM.isModLoaded(MEGA_SHOWDOWN_MOD_ID)) {
            return;
        }
        syncSuppressionState(true);
    }

    static void tick() {
        if (!Services.PLATFORM.isModLoaded(MEGA_SHOWDOWN_MOD_ID)) {
            return;
        }

        boolean suppressionEnabled = BattleExtrasConfig.isMegaShowdownHudSuppressionEnabled();
        // Resetting both fields here makes the next enabled tick check the file at once; the Mega
        // Showdown values already set to false are not restored.
        if (!suppressionEnabled) {
            lastSuppressionEnabled = false;
            ticksUntilFileSync = 0;
            return;
        }

        applyRuntimeSuppression();

        // Example: after re-enabling, lastSuppressionEnabled is false, so the file is checked even
        // if the countdown still held a value.
        boolean forceFileSync = !lastSuppressionEnabled || ticksUntilFileSync <= 0;
        if (forceFileSync) {
            syncConfigFile();
            ticksUntilFileSync = FILE_SYNC_INTERVAL_TICKS;
        } else {
            ticksUntilFileSync--;
        }

        lastSuppressionEnabled = true;
    }

    /**
     * Shared first pass: with suppression off it only resets state; with it on it overrides the
     * runtime fields, optionally checks the file, and restarts the countdown.
     */
    private static void syncSuppressionState(boolean forceFileSync) {
        if (!BattleExtrasConfig.isMegaShowdownHudSuppressionEnabled()) {
            lastSuppressionEnabled = false;
            ticksUntilFileSync = 0;
            return;
        }

        applyRuntimeSuppression();
        if (forceFileSync) {
            syncConfigFile();
        }
        ticksUntilFileSync = FILE_SYNC_INTERVAL_TICKS;
        lastSuppressionEnabled = true;
    }

    private static void applyRuntimeSuppression() {
        try {
            // A missing class lands in the silent ClassNotFoundException branch below, so this is
            // a no-op when the class cannot be loaded.
            Class<?> configClass = Class.forName(MEGA_CONFIG_CLASS);
            setBoolean(configClass, SHOW_BATTLE_HUD_KEY, false);
            setBoolean(configClass, SHOW_STAT_CHANGES_KEY, false);
            // The runtime field for move tooltips is named differently from the config file key.
            setBoolean(configClass, "showMoveInspector", false);
        } catch (ClassNotFoundException ignored) {
            // Mega Showdown's config class is not available.
        } catch (ReflectiveOperationException e) {
            // A missing field aborts the remaining setBoolean calls, since they run in sequence
            // inside one try.
            CobblemonBattleExtras.LOGGER.warn("Failed to apply Mega Showdown HUD suppression to runtime config fields.", e);
        }
    }

    private static void syncConfigFile() {
        // Resolves to <config dir>/mega_showdown/config.json.
        Path configPath = Services.PLATFORM.getConfigDir()
                .resolve(MEGA_SHOWDOWN_MOD_ID)
                .resolve("config.json");

        // If the file is absent or parses to something other than an object, this empty object is
        // what gets the three keys and is written out.
        JsonObject root = new JsonObject();
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    root = parsed.getAsJsonObject();
                }
            } catch (Exception e) {
                CobblemonBattleExtras.LOGGER.warn("Failed to read Mega Showdown config for HUD suppression sync. Leaving the file as it is.", e);
                // A read or parse failure returns before any write, so a file that cannot be read
                // is never overwritten.
                return;
            }
        }

        boolean changed = false;
        changed |= ensureBoolean(root, SHOW_BATTLE_HUD_KEY, false);
        changed |= ensureBoolean(root, SHOW_STAT_CHANGES_KEY, false);
        changed |= ensureBoolean(root, SHOW_MOVE_TOOLTIPS_KEY, false);

        // The file is rewritten only when a key was added or corrected, or when it does not exist
        // yet.
        if (!changed && Files.exists(configPath)) {
            return;
        }

        try {
            // Creates the mega_showdown folder first so the writer does not fail on a missing
            // directory.
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            CobblemonBattleExtras.LOGGER.warn("Failed to write Mega Showdown config HUD suppression overrides to {}", configPath, e);
        }
    }

    /**
     * Returns true when it had to set the key: any missing key, non-primitive value, or primitive
     * whose boolean reading differs is replaced by expectedValue.
     */
    private static boolean ensureBoolean(JsonObject root, String key, boolean expectedValue) {
        if (root.has(key)
                && root.get(key).isJsonPrimitive()
                && root.get(key).getAsBoolean() == expectedValue) {
            return false;
        }

        root.addProperty(key, expectedValue);
        return true;
    }

    /**
     * Writes a static field (null receiver) and writes only when the current value differs; a
     * missing or inaccessible field throws to the caller.
     */
    private static void setBoolean(Class<?> clazz, String fieldName, boolean value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        if (field.getBoolean(null) != value) {
            field.setBoolean(null, value);
        }
    }
}
