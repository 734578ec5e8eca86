/*
 * Drives BattleExtrasConfigScreen through scripted mouse, scroll and key input, then checks the
 * labels it draws, the config values it changes and the file it saves. Rows are found by their
 * text ops: scrollTo first scrolls to the top, then steps down one notch per frame until row sees
 * the label fully inside the list, and clickRow clicks the centre column at that row's height.
 * Each test opens its own host, but BattleExtrasConfig and ServerConfigHolder are reached
 * statically. Tests therefore read a starting value before toggling it rather than assume a
 * default.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleExtrasConfigScreenTest {
    // The options list spans y 58..295 on the 640x360 GUI; its rows are 22 apart, buttons 16 high.
    private static final int LIST_TOP = 58;
    private static final int LIST_BOTTOM = 295;

    /** The text op of a list row whose text starts with the label, fully inside the list, or null. */
    private static GuiGraphics.Op row(GuiGraphics frame, String label) {
        // A text op counts only if the 16-high button around it, from y-4 to y+12, lies inside the
        // list. For example, text at y 62 spans 58..74 and qualifies, while text at y 54 would
        // start above the list and is ignored, so clicks never land on a half-hidden row.
        return TestHost.texts(frame).stream()
                .filter(op -> op.text().startsWith(label) && op.y() - 4 >= LIST_TOP && op.y() + 12 <= LIST_BOTTOM)
                .findFirst().orElse(null);
    }

    /** Scrolls the list down until the row shows; returns the frame that shows it. */
    private static GuiGraphics scrollTo(ExampleHost host, String label) {
        // A large upward scroll returns the list to its top before the search starts.
        host.run("scroll 100");
        GuiGraphics frame = host.frame("");
        // At most 150 single steps; if the label never shows, the last frame is returned and row
        // gives null for it.
        for (int i = 0; i < 150 && row(frame, label) == null; i++) {
            host.run("scroll -1");
            frame = host.frame("");
        }
        return frame;
    }

    private static GuiGraphics clickRow(ExampleHost host, String label, String... button) {
        GuiGraphics.Op op = row(scrollTo(host, label), label);
        // x 320 is the middle of the 640-wide GUI, and 4 below the text falls inside the row's
        // button; an optional button argument such as "right" picks the mouse button.
        host.run("click 320 " + (op.y() + 4) + (button.length > 0 ? " " + button[0] : ""));
        return host.frame("");
    }

    private static String rowText(GuiGraphics frame, String label) {
        GuiGraphics.Op op = row(frame, label);
        return op == null ? null : op.text();
    }

    private static String configFile() throws IOException {
        return Files.readString(FMLPaths.CONFIGDIR.get().resolve("cobblemon-battle-extras.json"));
    }

    private static ExampleHost openConfig() {
        ExampleHost host = TestHost.create("screen config");
        assertInstanceOf(BattleExtrasConfigScreen.class, host.minecraft().screen);
        return host;
    }

    @Test
    void toggleClickChangesItsOptionAndDoneWritesIt() throws IOException {
        ExampleHost host = openConfig();
        GuiGraphics frame = scrollTo(host, "Type Icons");
        // No label may show a raw translation key.
        assertTrue(TestHost.texts(frame).stream().noneMatch(op -> op.text().contains("config.cobblemon-battle-extras")));
        GuiGraphics.Op op = row(frame, "Type Icons");
        // Hovering the row should show its description.
        host.run("mouse 320 " + (op.y() + 4));
        assertTrue(TestHost.drew(host.frame(""), "Show type icons next to each active Pokémon."));

        // The static config may hold either value, so the test records the value first and expects
        // its opposite after the click.
        boolean before = BattleExtrasConfig.get().enableTypeIcons;
        frame = clickRow(host, "Type Icons");
        assertEquals("Type Icons: " + (before ? "OFF" : "ON"), rowText(frame, "Type Icons"));
        assertEquals(!before, BattleExtrasConfig.get().enableTypeIcons);

        // Done is located by its label and clicked 4 pixels inside it; closing the screen this way
        // must write the toggled value to the file.
        GuiGraphics.Op done = TestHost.texts(frame).stream().filter(t -> t.text().equals("Done")).findFirst().orElseThrow();
        host.run("click " + (done.x() + 4) + " " + (done.y() + 4));
        assertNull(host.minecraft().screen);
        assertTrue(configFile().contains("\"enableTypeIcons\": " + !before));
    }

    @Test
    void cyclesStepAndWrapShowingSubOptionsAndSlidersStopAtTheirBounds() {
        ExampleHost host = openConfig();
        // Team Ball Count cycles Classic, Custom, OFF and wraps around, so three clicks starting
        // from any value visit each value once. For example, from Custom (index 1) the clicks show
        // OFF, Classic, then Custom.
        String[] values = {"Classic", "Custom", "OFF"};
        String start = rowText(scrollTo(host, "Team Ball Count"), "Team Ball Count").substring("Team Ball Count: ".length());
        int index = java.util.Arrays.asList(values).indexOf(start);
        for (int i = 1; i <= 3; i++) {
            assertEquals("Team Ball Count: " + values[(index + i) % 3], rowText(clickRow(host, "Team Ball Count"), "Team Ball Count"));
        }

        // Classic top tiles show their attachment sub-option; Custom hides it
        boolean custom = rowText(scrollTo(host, "Top Battle Tiles"), "Top Battle Tiles").endsWith("Custom");
        // If the row read Custom, one click switches it to Classic and the sub-option row appears;
        // a second click reverses both.
        GuiGraphics frame = clickRow(host, "Top Battle Tiles");
        assertEquals(custom, TestHost.drew(frame, "Classic Tile Attachments"));
        frame = clickRow(host, "Top Battle Tiles");
        assertEquals(!custom, TestHost.drew(frame, "Classic Tile Attachments"));

        // The + and - buttons are the text ops on the label's y. Twelve clicks on each must pin
        // the value at 100% and then 0%, so the steps stop at both bounds.
        GuiGraphics.Op label = row(scrollTo(host, "Nameplate Brightness"), "Nameplate Brightness");
        for (String sign : new String[]{"+", "-"}) {
            GuiGraphics.Op step = TestHost.texts(host.frame("")).stream()
                    .filter(op -> op.text().equals(sign) && op.y() == label.y()).findFirst().orElseThrow();
            for (int i = 0; i < 12; i++) host.run("click " + (step.x() + 2) + " " + (step.y() + 4));
            assertEquals("Nameplate Brightness: " + (sign.equals("+") ? "100%" : "0%"), rowText(host.frame(""), "Nameplate Brightness"));
        }
    }

    @Test
    void keybindCapturesAKeyEscCancelsRightClickClearsAndEscSaves() throws IOException {
        ExampleHost host = openConfig();
        // Makes sure Controller Navigation reads ON before the back-key row is used.
        if (rowText(scrollTo(host, "Controller Navigation"), "Controller Navigation").endsWith("OFF")) {
            clickRow(host, "Controller Navigation");
        }
        // A left click puts the row into capture mode; the next key press becomes the binding.
        assertEquals("Battle Back Key: > Press Key <", rowText(clickRow(host, "Battle Back Key"), "Battle Back Key"));
        host.run("key b");
        assertEquals("Battle Back Key: B", rowText(host.frame(""), "Battle Back Key"));

        clickRow(host, "Battle Back Key");
        // Esc during capture only cancels the capture: the screen stays open and B remains bound.
        host.run("key esc");
        assertInstanceOf(BattleExtrasConfigScreen.class, host.minecraft().screen);
        assertEquals("Battle Back Key: B", rowText(host.frame(""), "Battle Back Key"));

        // a right-click where the row stood before it scrolled out of view is not a click on it
        GuiGraphics.Op shown = row(host.frame(""), "Battle Back Key");
        host.run("scroll 100");
        host.frame("");
        host.run("click 320 " + (shown.y() + 4) + " right");
        assertEquals("Battle Back Key: B", rowText(scrollTo(host, "Battle Back Key"), "Battle Back Key"));

        // A right click on the visible row clears the binding, which shows as "-" and is saved as
        // -1.
        assertEquals("Battle Back Key: -", rowText(clickRow(host, "Battle Back Key", "right"), "Battle Back Key"));
        // A value flipped directly in the config checks that closing with Esc saves the whole
        // config, not only the key binding.
        BattleExtrasConfig.get().enableTypeIcons = !BattleExtrasConfig.get().enableTypeIcons;
        host.run("key esc");
        assertNull(host.minecraft().screen);
        assertTrue(configFile().contains("\"battleBackKey\": -1"));
        assertTrue(configFile().contains("\"enableTypeIcons\": " + BattleExtrasConfig.get().enableTypeIcons));
    }

    @Test
    void serverOptionSendsThePayloadShowsTheServersAnswerAndIsInertWhenNotEditable() {
        // The server config starts with hide off, speed 1 and editing allowed.
        ExampleHost host = TestHost.create("serverconfig hide=false speed=1 edit=true", "screen config");
        // With editing allowed, one click steps the speed from 1x to 2x, and ServerConfigHolder
        // already reports 2.0 when checked straight after.
        assertEquals("Server Battle Speed: 2x", rowText(clickRow(host, "Server Battle Speed"), "Server Battle Speed"));
        assertEquals(2.0f, ServerConfigHolder.getBattleSpeedMultiplier());
        assertEquals("Hide Opponent Ball Types: ON", rowText(clickRow(host, "Hide Opponent Ball Types"), "Hide Opponent Ball Types"));
        assertTrue(ServerConfigHolder.hideOpponentPokeballTypes());

        // Once edit rights are withdrawn, a click leaves the speed at 2x, and the row appends
        // (Server) and is drawn grey.
        host.run("serverconfig edit=false");
        GuiGraphics frame = clickRow(host, "Server Battle Speed");
        GuiGraphics.Op op = row(frame, "Server Battle Speed");
        assertEquals("Server Battle Speed: 2x (Server)", op.text());
        assertEquals(0xFF808080, op.color());
        assertEquals(2.0f, ServerConfigHolder.getBattleSpeedMultiplier());
        assertFalse(ServerConfigHolder.canEditServerConfig());
        // Restores the starting server config because ServerConfigHolder is reached statically and
        // outlives this host.
        host.run("serverconfig hide=false speed=1 edit=true");
    }
}
