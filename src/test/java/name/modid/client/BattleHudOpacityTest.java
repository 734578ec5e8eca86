/*
 * Checks the turn counter's alpha in a scripted battle, first at full view and then under each
 * standby transparency mode once the overlay is minimised.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class BattleHudOpacityTest {

    private static int turnTextAlpha(GuiGraphics frame) {
        // Alpha is the top byte of the ARGB colour; the unsigned shift keeps it positive, so full
        // alpha reads 0xFF (255) and not -1.
        return frame.getOps().stream().filter(op -> "Turn 3".equals(op.text())).findFirst().orElseThrow().color() >>> 24;
    }

    @Test
    void hudFollowsTheOverlayFadeAndTheStandbyTransparencyMode() {
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        host.run("message cobblemon.battle.turn | #3", "config standbyHudTransparencyMode=0");
        assertEquals(0xFF, turnTextAlpha(host.frame("")));

        // Once minimised, mode 0 draws the counter at half alpha (0x80), mode 1 hides it and mode
        // 2 keeps it opaque.
        host.run("minimise true");
        assertEquals(0x80, turnTextAlpha(host.frame("")));
        host.run("config standbyHudTransparencyMode=1");
        assertFalse(TestHost.drew(host.frame(""), "Turn 3"));
        host.run("config standbyHudTransparencyMode=2");
        assertEquals(0xFF, turnTextAlpha(host.frame("")));
    }
}
