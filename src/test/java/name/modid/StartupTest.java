package name.modid;

import example.ExampleHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartupTest {

    @Test
    void modStartsThroughItsEntryAndItsCallbacksRun() {
        // Singles battle fixture, with Steve's Garchomp facing Cynthia's Lucario.
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        // One tick, then the battle screen, so both the HUD callback and the screen callback get a
        // frame.
        host.run("tick", "screen battle");
        GuiGraphics frame = host.frame("");

        // HUD callback: the battle speed button shows on the battle screen
        assertTrue(TestHost.drew(frame, "1x"));
        // screen callback: the party strip draws beside the battle screen
        assertTrue(TestHost.blitted(frame, "party_info_slots.png"));

        // With the screen closed and the battle ended, the speed button must be gone.
        host.run("screen none", "endbattle", "tick");
        GuiGraphics outside = host.frame("");
        assertFalse(TestHost.drew(outside, "1x"));
    }
}
