/*
 * Loads the Mega Showdown JSON config from the game config folder into editable fields, writes
 * them back, and pushes them into that mod's static config fields by reflection. load parses the
 * file, and the constructor copies each known key over the field's built-in default. Callers then
 * change fields and call saveAndApply, which merges the fields into the same JSON tree, writes it,
 * and only after a successful write copies them into the runtime class. Keys this class does not
 * know stay in the tree and are written back unchanged.
 */
package name.modid.neoforge.client;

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

import net.neoforged.fml.loading.FMLPaths;

final class MegaShowdownCompatConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolves to config/mega_showdown/config.json under the game directory; the mega_showdown
     * folder may not exist yet, which is why save creates it.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("mega_showdown").resolve("config.json");
    private static final String MEGA_CONFIG_CLASS = "com.github.yajatkaul.mega_showdown.config.MegaShowdownConfig";

    /**
     * The parsed tree is kept rather than rebuilt so that writeValues overwrites only the known
     * keys and keeps every other key from the file.
     */
    private final JsonObject root;
    /**
     * True when reading or parsing threw; save then refuses to write, so a broken file is not
     * replaced by one built from defaults.
     */
    private final boolean unreadable;

    /**
     * Each field starts at the value used when its key is absent, for example when no file exists
     * yet.
     */
    int teraShardRequired = 50;
    boolean multipleMegas = false;
    boolean showdownFilesLoading = true;
    boolean mega = true;
    boolean zMoves = true;
    boolean teralization = true;
    boolean dynamax = true;
    int powerSpotRange = 20;
    boolean dynamaxAnywhere = false;
    float dynamaxScaleFactor = 4.0f;
    float teraShardDropRate = 10.0f;
    float stellarShardDropRate = 1.0f;
    int likoPendentDuration = 72000;
    int minBondingRequired = 200;
    boolean outSideMega = true;
    boolean outSideUltraBurst = true;
    boolean teraHats = true;
    boolean legacyTeraEffect = false;
    boolean showBattleHUD = false;
    boolean showStatChanges = false;
    boolean showMoveTooltips = false;
    boolean debugMode = false;

    private MegaShowdownCompatConfig(JsonObject root, boolean unreadable) {
        this.root = root;
        this.unreadable = unreadable;
        // Runs in the constructor, outside load's try block, so a key whose value cannot be
        // converted (an object, an array or JSON null) throws out of load instead of being logged.
        readValues();
    }

    static MegaShowdownCompatConfig load() {
        JsonObject root = new JsonObject();
        boolean unreadable = false;
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // A file whose top level is valid JSON but not an object leaves root empty and
                // unreadable false, so every field keeps its default and the next save replaces
                // that content.
                if (parsed != null && parsed.isJsonObject()) {
                    root = parsed.getAsJsonObject();
                }
            } catch (Exception exception) {
                CobblemonBattleExtras.LOGGER.error("Failed to read Mega Showdown compat config from {}", CONFIG_PATH, exception);
                unreadable = true;
            }
        }
        return new MegaShowdownCompatConfig(root, unreadable);
    }

    /**
     * Order matters: the fields are merged into root before the tree is serialized, so the write
     * reflects current edits and not the values from load.
     */
    void save() throws IOException {
        if (unreadable) {
            throw new IOException("The file could not be read, so it is not overwritten");
        }
        writeValues();
        Files.createDirectories(CONFIG_PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * The runtime class is updated only after the file write succeeds, so the running mod and the
     * file on disk do not disagree after a failed save.
     */
    void saveAndApply() {
        try {
            save();
        } catch (IOException exception) {
            CobblemonBattleExtras.LOGGER.error("Failed to save Mega Showdown compat config to {}", CONFIG_PATH, exception);
            return;
        }
        applyToMegaShowdownRuntime();
    }

    private void applyToMegaShowdownRuntime() {
        try {
            // If the Mega Showdown class is absent, ClassNotFoundException is a
            // ReflectiveOperationException and ends up in the warning below, not as a crash.
            Class<?> configClass = Class.forName(MEGA_CONFIG_CLASS);
            // Fields are set one at a time, so a missing field name stops the sequence there:
            // fields set earlier keep their new values while the rest keep their old ones.
            setInt(configClass, "teraShardRequired", teraShardRequired);
            setBoolean(configClass, "multipleMegas", multipleMegas);
            setBoolean(configClass, "showdownFilesLoading", showdownFilesLoading);
            setBoolean(configClass, "mega", mega);
            setBoolean(configClass, "zMoves", zMoves);
            setBoolean(configClass, "teralization", teralization);
            setBoolean(configClass, "dynamax", dynamax);
            setInt(configClass, "powerSpotRange", powerSpotRange);
            setBoolean(configClass, "dynamaxAnywhere", dynamaxAnywhere);
            setFloat(configClass, "dynamaxScaleFactor", dynamaxScaleFactor);
            // The float is widened to double here, so an edited 0.1f reaches the runtime as
            // 0.10000000149011612 rather than 0.1; 10.0f stays exactly 10.0.
            setDouble(configClass, "teraShardDropRate", teraShardDropRate);
            setDouble(configClass, "stellarShardDropRate", stellarShardDropRate);
            setInt(configClass, "likoPendentDuration", likoPendentDuration);
            setInt(configClass, "minBondingRequired", minBondingRequired);
            setBoolean(configClass, "outSideMega", outSideMega);
            setBoolean(configClass, "outSideUltraBurst", outSideUltraBurst);
            setBoolean(configClass, "teraHats", teraHats);
            setBoolean(configClass, "legacyTeraEffect", legacyTeraEffect);
            setBoolean(configClass, "showBattleHUD", showBattleHUD);
            setBoolean(configClass, "showStatChanges", showStatChanges);
            // The runtime field has a different name than the JSON key
            setBoolean(configClass, "showMoveInspector", showMoveTooltips);
            setBoolean(configClass, "debugMode", debugMode);
        } catch (ReflectiveOperationException exception) {
            CobblemonBattleExtras.LOGGER.warn("Failed to apply Mega Showdown compat config to runtime fields.", exception);
        }
    }

    private static void setBoolean(Class<?> clazz, String fieldName, boolean value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared directly on this class, not inherited ones;
        // setAccessible allows writing private fields.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The null receiver means the target must be a static field, so these values are shared by
        // the whole runtime class rather than held per instance.
        field.setBoolean(null, value);
    }

    private static void setInt(Class<?> clazz, String fieldName, int value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private static void setFloat(Class<?> clazz, String fieldName, float value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setFloat(null, value);
    }

    private static void setDouble(Class<?> clazz, String fieldName, double value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setDouble(null, value);
    }

    private void readValues() {
        teraShardRequired = getInt("teraShardRequired", teraShardRequired);
        multipleMegas = getBoolean("multipleMegas", multipleMegas);
        showdownFilesLoading = getBoolean("showdownFilesLoading", showdownFilesLoading);
        mega = getBoolean("mega", mega);
        zMoves = getBoolean("zMoves", zMoves);
        teralization = getBoolean("teralization", teralization);
        dynamax = getBoolean("dynamax", dynamax);
        powerSpotRange = getInt("powerSpotRange", powerSpotRange);
        dynamaxAnywhere = getBoolean("dynamaxAnywhere", dynamaxAnywhere);
        dynamaxScaleFactor = getFloat("dynamaxScaleFactor", dynamaxScaleFactor);
        // Both drop rates are kept as floats here even though applyToMegaShowdownRuntime writes
        // them with setDouble.
        teraShardDropRate = getFloat("teraShardDropRate", teraShardDropRate);
        stellarShardDropRate = getFloat("stellarShardDropRate", stellarShardDropRate);
        likoPendentDuration = getInt("likoPendentDuration", likoPendentDuration);
        minBondingRequired = getInt("minBondingRequired", minBondingRequired);
        outSideMega = getBoolean("outSideMega", outSideMega);
        outSideUltraBurst = getBoolean("outSideUltraBurst", outSideUltraBurst);
        teraHats = getBoolean("teraHats", teraHats);
        legacyTeraEffect = getBoolean("legacyTeraEffect", legacyTeraEffect);
        showBattleHUD = getBoolean("showBattleHUD", showBattleHUD);
        showStatChanges = getBoolean("showStatChanges", showStatChanges);
        // This JSON key maps to the runtime field showMoveInspector, so renaming it here alone
        // would break that mapping.
        showMoveTooltips = getBoolean("showMoveTooltips", showMoveTooltips);
        debugMode = getBoolean("debugMode", debugMode);
    }

    private void writeValues() {
        // addProperty replaces an existing key of the same name, so repeated saves never duplicate
        // entries; floats are written as numbers, 4.0f as 4.0.
        root.addProperty("teraShardRequired", teraShardRequired);
        root.addProperty("multipleMegas", multipleMegas);
        root.addProperty("showdownFilesLoading", showdownFilesLoading);
        root.addProperty("mega", mega);
        root.addProperty("zMoves", zMoves);
        root.addProperty("teralization", teralization);
        root.addProperty("dynamax", dynamax);
        root.addProperty("powerSpotRange", powerSpotRange);
        root.addProperty("dynamaxAnywhere", dynamaxAnywhere);
        root.addProperty("dynamaxScaleFactor", dynamaxScaleFactor);
        root.addProperty("teraShardDropRate", teraShardDropRate);
        root.addProperty("stellarShardDropRate", stellarShardDropRate);
        root.addProperty("likoPendentDuration", likoPendentDuration);
        root.addProperty("minBondingRequired", minBondingRequired);
        root.addProperty("outSideMega", outSideMega);
        root.addProperty("outSideUltraBurst", outSideUltraBurst);
        root.addProperty("teraHats", teraHats);
        root.addProperty("legacyTeraEffect", legacyTeraEffect);
        root.addProperty("showBattleHUD", showBattleHUD);
        root.addProperty("showStatChanges", showStatChanges);
        root.addProperty("showMoveTooltips", showMoveTooltips);
        root.addProperty("debugMode", debugMode);
    }

    private int getInt(String key, int fallback) {
        // A string value that parses as a number is accepted, so {"powerSpotRange": "32"} reads as
        // 32; a missing key returns the fallback, which is the field's current value.
        return root.has(key) ? root.get(key).getAsInt() : fallback;
    }

    private float getFloat(String key, float fallback) {
        // An integer in the file converts too: "dynamaxScaleFactor": 4 reads as 4.0f.
        return root.has(key) ? root.get(key).getAsFloat() : fallback;
    }

    private boolean getBoolean(String key, boolean fallback) {
        // A key that is present overrides the fallback; the fallback applies only when the key is
        // missing.
        return root.has(key) ? root.get(key).getAsBoolean() : fallback;
    }
}
