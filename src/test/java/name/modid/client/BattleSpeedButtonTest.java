/*
 * Drives a scripted host into a singles battle screen, clicks and hovers the battle speed button
 * at the bottom left, and checks each recorded frame's draw operations for the button label, the
 * popup rows, the saved config file and the click sounds. battleScreen resets the client speed to
 * 1x and both styles to classic before it applies a test's own config, so later config lines
 * override the defaults. Config changes made mid-test show up on the next frame without reopening
 * the screen.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleSpeedButtonTest {
    // On the 640x360 GUI the classic button is at x=0 y=251 (26x14), the custom one at x=-10 y=251 (36x16).
    private static final String ON_BUTTON = "10 257";

    private static ExampleHost battleScreen(String... config) {
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        // The defaults run first so the config passed to battleScreen can override any of them.
        host.run("config battleAnimationSpeed=1 battleSpeedButtonStyleMode=1 battleSpeedPopupStyleMode=1", "serverconfig speed=1");
        host.run(config);
        // The mouse is parked away from the button so that the first frame is drawn without hover
        // and without a popup.
        host.run("screen battle", "mouse 300 100");
        host.frame("");
        return host;
    }

    /** The button's label: the text drawn in the button's rectangle (the popup draws above it). */
    private static String label(GuiGraphics frame) {
        // The bounds y >= 250 and x < 40 cover both button rectangles, the classic one from x=0
        // and the custom one from x=-10. The first text found is returned, and null means nothing
        // was drawn there, which the tests read as "no button".
        return frame.getOps().stream().filter(op -> op.kind().equals("text") && op.y() >= 250 && op.x() < 40)
                .map(GuiGraphics.Op::text).findFirst().orElse(null);
    }

    private static boolean hasPopupRow(GuiGraphics frame, String label, String value) {
        var texts = TestHost.texts(frame);
        // A popup row counts only when the label and the value are drawn at exactly the same y, so
        // a value drawn on another row does not match.
        return texts.stream().anyMatch(row -> row.text().equals(label)
                && texts.stream().anyMatch(v -> v.y() == row.y() && v.text().equals(value)));
    }

    @Test
    void clickStepsSavesAndWrapsSpeedWithClickSound() throws IOException {
        ExampleHost host = battleScreen();
        List<SoundInstance> played = host.minecraft().getSoundManager().getPlayed();
        int soundsBefore = played.size();

        List<String> labels = new ArrayList<>();
        // Four clicks from 1x step through 2x, 3x and 4x, then wrap back to 1x.
        for (int i = 0; i < 4; i++) {
            host.run("click " + ON_BUTTON);
            labels.add(label(host.frame("")));
            // After the third click (i == 2) the speed is 4x, and by then the config file on disk
            // must already hold that value.
            if (i == 2) {
                assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("cobblemon-battle-extras.json"))
                        .contains("\"battleAnimationSpeed\": 4.0"));
            }
        }
        assertEquals(List.of("2x", "3x", "4x", "1x"), labels);
        assertEquals(1.0f, BattleExtrasConfig.getBattleAnimationSpeed());
        // Each of the four clicks plays exactly one sound.
        assertEquals(4, played.size() - soundsBefore);
        assertEquals("ui.button.click", played.get(played.size() - 1).getLocation().getPath());

        // a click beside the button and a press held over several frames count as nothing / one click
        host.run("click 60 257", "mouse " + ON_BUTTON, "press");
        host.frame("");
        host.frame("");
        host.run("release");
        assertEquals("2x", label(host.frame("")));
    }

    @Test
    void hoverShowsClientAndServerSpeedsInEachPopupStyle() {
        ExampleHost host = battleScreen("config battleAnimationSpeed=2", "serverconfig speed=3");
        // Without hover, no popup title is drawn.
        assertFalse(TestHost.drew(host.frame(""), "Battle Speed"));

        host.run("mouse " + ON_BUTTON);
        GuiGraphics classic = host.frame("");
        assertTrue(TestHost.blitted(classic, "battle_speed_control.png"));
        assertTrue(hasPopupRow(classic, "Animation speed (client)", "2x"));
        assertTrue(hasPopupRow(classic, "Turn speed (server)", "3x"));

        // Popup mode 2 replaces the textured popup with a gradient drawn above the button (y <
        // 250) but keeps the same two rows.
        host.run("config battleSpeedPopupStyleMode=2");
        GuiGraphics custom = host.frame("");
        assertFalse(TestHost.blitted(custom, "battle_speed_control.png"));
        assertTrue(custom.getOps().stream().anyMatch(op -> op.kind().equals("gradient") && op.y() < 250));
        assertTrue(hasPopupRow(custom, "Animation speed (client)", "2x"));
        assertTrue(hasPopupRow(custom, "Turn speed (server)", "3x"));

        // Popup mode 0 removes only the popup; the button and its label stay.
        host.run("config battleSpeedPopupStyleMode=0");
        GuiGraphics off = host.frame("");
        assertFalse(TestHost.drew(off, "Battle Speed"));
        assertEquals("2x", label(off));
    }

    @Test
    void buttonFollowsItsStyleAndDrawsNothingWhenOffOrOutsideTheBattleScreen() {
        ExampleHost host = battleScreen();
        GuiGraphics classic = host.frame("");
        assertTrue(TestHost.blitted(classic, "summary_party_swap.png"));
        assertEquals("1x", label(classic));

        host.run("config battleSpeedButtonStyleMode=2");
        GuiGraphics custom = host.frame("");
        assertFalse(TestHost.blitted(custom, "summary_party_swap.png"));
        // The custom button's gradient matches the custom rectangle: x=-10, width 36.
        assertTrue(custom.getOps().stream().anyMatch(op -> op.kind().equals("gradient") && op.x() == -10 && op.w() == 36));
        assertEquals("1x", label(custom));

        host.run("config battleSpeedButtonStyleMode=0");
        assertNull(label(host.frame("")));
        // With the button style off, a click on the button's spot leaves the speed at 1x.
        host.run("click " + ON_BUTTON);
        assertEquals(1.0f, BattleExtrasConfig.getBattleAnimationSpeed());

        // The button style is restored so that only leaving the battle screen explains why no
        // label is drawn.
        host.run("config battleSpeedButtonStyleMode=1", "screen none");
        assertNull(label(host.frame("")));
    }
}
