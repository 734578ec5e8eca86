/*
 * Drives a scripted client host through Mega Showdown's options screen, opened from the mod menu,
 * and through the HUD suppression option. Each result is checked twice: in the static
 * MegaShowdownConfig fields and in the JSON file under the config directory. The helpers render a
 * frame, find controls by the text ops drawn in it, and click them by coordinates, so the tests
 * depend on where the screen draws its labels.
 */
package name.modid.neoforge.client;

import com.github.yajatkaul.mega_showdown.config.MegaShowdownConfig;
import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MegaShowdownCompatTest {
    /**
     * Path of the file both tests read back: config dir/mega_showdown/config.json. The second test
     * also creates it.
     */
    private static Path megaFile() {
        return FMLPaths.CONFIGDIR.get().resolve("mega_showdown").resolve("config.json");
    }

    /** Clicks the control on the row of the label: its toggle (the ON/OFF text) or its +/- step button. */
    private static void clickControl(ExampleHost host, String label, String control) {
        GuiGraphics frame = host.frame("");
        // The label must match exactly and the first match wins. orElseThrow fails the test with
        // NoSuchElementException when no such text is drawn in the frame.
        GuiGraphics.Op row = TestHost.texts(frame).stream().filter(op -> op.text().equals(label)).findFirst().orElseThrow();
        // String.matches needs the whole text to fit the pattern, so "-" finds only a text that is
        // exactly a minus sign, and "ON|OFF" finds either state of a toggle.
        GuiGraphics.Op button = TestHost.texts(frame).stream()
                .filter(op -> op.y() == row.y() && op.text().matches(control)).findFirst().orElseThrow();
        // Clicks 2 px right of where the control's text starts, on the row's own y plus 2, so the
        // point lies inside the drawn text.
        host.run("click " + (button.x() + 2) + " " + (row.y() + 2));
    }

    /**
     * Clicks the first text drawn exactly as given, such as Done or Cancel, 4 px right of and
     * below where it starts.
     */
    private static void clickFooter(ExampleHost host, String text) {
        GuiGraphics.Op op = TestHost.texts(host.frame("")).stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
        host.run("click " + (op.x() + 4) + " " + (op.y() + 4));
    }

    @Test
    void screenFromModMenuWritesAndAppliesItsFieldsAndCancelDiscards() throws IOException {
        ExampleHost host = TestHost.create("mods mega_showdown mod_menu", "screen modmenu mega_showdown");
        assertInstanceOf(MegaShowdownCompatConfigScreen.class, host.minecraft().screen);
        clickControl(host, "Allow Multiple Megas", "ON|OFF");
        // The + and - rows are looked up in the drawn frame, so the list is scrolled before they
        // are clicked.
        host.run("scroll -20");
        clickControl(host, "Tera Shards Required", "\\+");
        clickControl(host, "Power Spot Range", "-");
        clickFooter(host, "Done");

        // Done must close the screen, save the file and apply the new values to the static fields.
        assertNull(host.minecraft().screen);
        String json = Files.readString(megaFile());
        // These checks match the file's text literally, including the space after each colon, so a
        // change in JSON formatting fails them even when the values are right.
        assertTrue(json.contains("\"multipleMegas\": true") && json.contains("\"teraShardRequired\": 51")
                && json.contains("\"powerSpotRange\": 19"));
        assertTrue(MegaShowdownConfig.multipleMegas);
        assertEquals(51, MegaShowdownConfig.teraShardRequired);
        assertEquals(19, MegaShowdownConfig.powerSpotRange);

        // Reopens the screen, which starts from the saved true. Cancel must leave the file equal
        // to the text read above and the field still true.
        host.run("screen modmenu mega_showdown");
        clickControl(host, "Allow Multiple Megas", "ON|OFF");
        clickFooter(host, "Cancel");
        assertEquals(json, Files.readString(megaFile()));
        assertTrue(MegaShowdownConfig.multipleMegas);
    }

    @Test
    void suppressionKeepsTheThreeHudFlagsOffInTheFieldsAndTheFile() throws IOException {
        ExampleHost host = TestHost.create("mods mega_showdown mod_menu", "config suppressMegaShowdownHudElements=true");
        Files.createDirectories(megaFile().getParent());
        // The extra "mega" key has to survive the rewrite; the check below looks for it.
        Files.writeString(megaFile(), "{\"showBattleHUD\": true, \"showStatChanges\": true, \"showMoveTooltips\": true, \"mega\": false}");
        // MegaShowdownConfig's fields are static and outlive a single test, so they are set to
        // true explicitly here.
        MegaShowdownConfig.showBattleHUD = MegaShowdownConfig.showStatChanges = MegaShowdownConfig.showMoveInspector = true;

        // One tick is enough to turn the fields off. The file is only read after 41 more ticks, so
        // its rewrite may come later than the field change.
        host.run("tick");
        assertFalse(MegaShowdownConfig.showBattleHUD || MegaShowdownConfig.showStatChanges || MegaShowdownConfig.showMoveInspector);
        host.run("tick 41");
        String json = Files.readString(megaFile());
        assertTrue(json.contains("\"showBattleHUD\": false") && json.contains("\"showStatChanges\": false")
                && json.contains("\"showMoveTooltips\": false") && json.contains("\"mega\": false"));

        // with suppression off the flags are left as Mega Showdown has them
        host.run("config suppressMegaShowdownHudElements=false");
        MegaShowdownConfig.showBattleHUD = true;
        // The same 41-tick wait as above. With suppression off, the field must still be true
        // afterwards.
        host.run("tick 41");
        assertTrue(MegaShowdownConfig.showBattleHUD);
        host.run("config suppressMegaShowdownHudElements=true");
    }
}
