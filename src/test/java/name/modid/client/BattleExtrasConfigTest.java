/*
 * Exercises BattleExtrasConfig's load and save against a real JSON file in a per-test temp game
 * directory. Each test first points FMLPaths at its own directory. It then writes a file or leaves
 * it missing, calls load, and checks the values the static getters return.
 */
package name.modid.client;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleExtrasConfigTest {
    @TempDir
    Path gameDir;
    Path file;

    @BeforeEach
    void useTempGameDir() {
        // Redirects FMLPaths so that the config directory resolves under this test's temp
        // directory; this must happen before load.
        FMLPaths.loadAbsolutePaths(gameDir);
        file = gameDir.resolve("config/cobblemon-battle-extras.json");
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndSavedValuesSurviveReload() throws IOException {
        BattleExtrasConfig.load();
        // Loading with no file present writes the defaults, including reset version 1.
        assertTrue(Files.readString(file).contains("\"configResetVersion\": 1"));
        assertTrue(BattleExtrasConfig.isSpeedRangeEnabled());

        BattleExtrasConfig.get().enableSpeedRange = false;
        // Round trip: a saved change must survive a fresh load.
        BattleExtrasConfig.save();
        BattleExtrasConfig.load();
        assertFalse(BattleExtrasConfig.isSpeedRangeEnabled());
    }

    @Test
    void fileWithoutResetVersionIsResetOnce() throws IOException {
        // A file without configResetVersion is reset, so its false is replaced by the default
        // true.
        write("{\"enableSpeedRange\": false}");
        BattleExtrasConfig.load();
        assertTrue(BattleExtrasConfig.isSpeedRangeEnabled());
    }

    @Test
    void legacyKeysAreMigrated() throws IOException {
        // Old keys map onto newer settings: the single custom-tiles flag turns on all six custom
        // UI switches. Move tooltips on with vanilla style off become mode 2, and nameplates on
        // with style 0 also become mode 2.
        write("{\"configResetVersion\": 1, \"enableCustomBattleTiles\": true, \"enableMoveTooltips\": true,"
                + " \"enableVanillaStyleMoveTooltips\": false, \"moveTooltipModeMigrated\": false,"
                + " \"enableBattleNameplates\": true, \"nameplateStyle\": 0, \"battleNameplateModeMigrated\": false}");
        BattleExtrasConfig.load();
        BattleExtrasConfig config = BattleExtrasConfig.get();
        assertTrue(config.enableCustomTopBattleTiles && config.enableCustomEdgeStatTabs && config.enableCustomActionButtons
                && config.enableCustomMoveTiles && config.enableCustomTurnCounterUi && config.enableCustomPokemonCountUi);
        assertEquals(2, BattleExtrasConfig.getMoveTooltipMode());
        assertEquals(2, BattleExtrasConfig.getBattleNameplateMode());

        // With the old enable flags false, both modes migrate to 0.
        write("{\"configResetVersion\": 1, \"enableMoveTooltips\": false, \"moveTooltipModeMigrated\": false,"
                + " \"enableBattleNameplates\": false, \"battleNameplateModeMigrated\": false}");
        BattleExtrasConfig.load();
        assertEquals(0, BattleExtrasConfig.getMoveTooltipMode());
        assertEquals(0, BattleExtrasConfig.getBattleNameplateMode());
    }

    @Test
    void unreadableFileFallsBackToDefaults() throws IOException {
        // Malformed JSON falls back to the defaults: speed range on and move tooltip mode 1.
        write("{ not json");
        BattleExtrasConfig.load();
        assertTrue(BattleExtrasConfig.isSpeedRangeEnabled());
        assertEquals(1, BattleExtrasConfig.getMoveTooltipMode());
    }

    private void write(String json) throws IOException {
        // The config folder does not exist yet in a fresh temp directory.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
