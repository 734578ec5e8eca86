/*
 * Starts a battle between a three-member party and a two-member opposing team, then checks the top
 * tiles: ball rows per side, type icons, status tags and speed labels. The player's side shows an
 * exact speed and the opponent's side shows a range. Ops are split by x < 320, with the player's
 * side on the left and the opponent's on the right. Config lines toggle the speed label and hide
 * the tiles entirely.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleTilesTest {
    /**
     * Each species line gives two types and six base stats. The third party member has hp=0, so it
     * starts fainted, and statuses come from both the party and foe lines.
     */
    private static final String[] TEAMS = {
            "lang cobblemon.species.garchomp.name Garchomp",
            "lang cobblemon.species.lucario.name Lucario",
            "lang cobblemon.species.togekiss.name Togekiss",
            "species Garchomp dragon,ground 108,130,95,80,85,102",
            "species Lucario fighting,steel 70,110,70,115,70,90",
            "species Togekiss fairy,flying 85,50,95,120,115,80",
            "player Steve",
            "party Garchomp 50",
            "party Togekiss 48 status=par",
            "party Togekiss 40 hp=0",
            "opponent Cynthia",
            "foe Lucario 52 status=brn",
            "foe Togekiss 50",
            "config hideBattleTiles=false enableSpeedRange=true",
    };

    private static ExampleHost host(String format) {
        ExampleHost host = TestHost.create(TEAMS);
        host.run("battle " + format, "tick");
        return host;
    }

    /**
     * The left flag chooses a side by x < 320. The filter keeps only textures under the ball
     * folder.
     */
    private static List<GuiGraphics.Op> balls(GuiGraphics frame, boolean left) {
        return frame.getOps().stream()
                .filter(op -> op.texture() != null && op.texture().getPath().startsWith("textures/gui/ball/") && (op.x() < 320) == left)
                .toList();
    }

    private static void assertBallRow(GuiGraphics frame, boolean secondActive) {
        List<GuiGraphics.Op> own = balls(frame, true);
        // Each side draws six balls even with fewer members, because slots past the party are
        // drawn as empty.
        assertEquals(6, own.size());
        assertEquals(24, own.get(0).v());                // active: the lit frame
        // In doubles the second party member is also active and lit (v=24). Otherwise it uses the
        // unlit frame (v=2).
        assertEquals(secondActive ? 24 : 2, own.get(1).v());
        // Slot 2 is the fainted Togekiss at half alpha, and slot 3 is the first empty slot at
        // 0.88.
        assertEquals(0.5f, own.get(2).alpha(), 0.01f);   // fainted
        assertEquals(0.88f, own.get(3).alpha(), 0.01f);  // empty slot
        assertEquals(6, balls(frame, false).size());
    }

    @Test
    void singlesTileShowsBallRowTypesStatusAndSpeed() {
        ExampleHost host = host("singles");
        // The mega message names Lucario, so the mega icon must appear on the opponent's side (x >
        // 320).
        host.run("message cobblemon.battle.mega | @Lucario");
        GuiGraphics frame = host.frame("");

        assertBallRow(frame, false);
        assertTrue(frame.getOps().stream().anyMatch(op -> op.texture() != null
                && op.texture().getPath().endsWith("mega_icon.png") && op.x() > 320));
        // Garchomp's dragon (14) and ground (8) icons from the small sheet
        assertTrue(frame.getOps().stream().anyMatch(op -> op.texture() != null
                && op.texture().getPath().equals("textures/gui/types_small.png") && op.u() == 14 * 18 && op.x() < 320));
        assertTrue(TestHost.drew(frame, "BRN"));
        assertTrue(TestHost.drew(frame, "SPE "));
        assertTrue(TestHost.drew(frame, "122"));      // the player's Garchomp: its speed stat
        assertTrue(TestHost.drew(frame, "88-161"));   // the opponent's Lucario: a range at level 52
    }

    @Test
    void doublesTilesShowOneBallRowPerSideStatusAndSpeed() {
        GuiGraphics frame = host("doubles").frame("");

        // In doubles both Garchomp and the paralysed Togekiss are active, so PAR and the
        // opponent's BRN are drawn.
        assertBallRow(frame, true);
        assertTrue(TestHost.drew(frame, "PAR"));
        assertTrue(TestHost.drew(frame, "BRN"));
        assertTrue(TestHost.drew(frame, "96"));       // the player's Togekiss
        assertTrue(TestHost.drew(frame, "76-145"));   // the opponent's Togekiss
        assertTrue(TestHost.blitted(frame, "textures/gui/top_tile_multi_left2.png"));
    }

    @Test
    void playerStatusFallsBackToThePartyWhenTheBattleCarriesNone() {
        ExampleHost host = host("doubles");
        // Clearing both battle statuses shows the player's Togekiss still as PAR, taken from the
        // party. The opponent's BRN disappears, because no such fallback exists for the opponent.
        host.run("status player Togekiss none", "status opponent Lucario none");
        GuiGraphics frame = host.frame("");
        assertTrue(TestHost.drew(frame, "PAR"));
        assertFalse(TestHost.drew(frame, "BRN"));
    }

    @Test
    void speedOptionOffDrawsNoSpeedLabelAndHiddenTilesDrawNothing() {
        ExampleHost host = host("doubles");
        host.run("config enableSpeedRange=false");
        GuiGraphics noSpeed = host.frame("");
        assertFalse(TestHost.drew(noSpeed, "SPE"));
        assertTrue(TestHost.drew(noSpeed, "PAR"));

        host.run("config enableSpeedRange=true hideBattleTiles=true");
        GuiGraphics hidden = host.frame("");
        // The flag is reset right after the frame is captured, and the assertions read only that
        // captured frame.
        host.run("config hideBattleTiles=false");
        assertFalse(TestHost.drew(hidden, "Garchomp"));
        assertFalse(TestHost.drew(hidden, "SPE"));
        assertFalse(TestHost.drew(hidden, "PAR"));
        // The hidden tiles must draw no tile, type or ball texture at all.
        assertTrue(hidden.getOps().stream().noneMatch(op -> op.texture() != null
                && (op.texture().getPath().contains("top_tile") || op.texture().getPath().contains("type")
                || op.texture().getPath().startsWith("textures/gui/ball/"))));
    }

    @Test
    void speedStagesScaleAndColourTheLabel() {
        ExampleHost host = host("singles");
        // a severe boost is +3 (x5/2); a sharp drop is -2 (x1/2)
        host.run("lang cobblemon.battle.owned_pokemon %1$s's %2$s",
                "message cobblemon.battle.boost.severe | @Lucario | stat:speed",
                "message cobblemon.battle.unboost.sharp | @Garchomp | stat:speed");
        GuiGraphics frame = host.frame("");

        // A severe boost gives Lucario's 88-161 x5/2 = 220-402 (402.5 truncated), drawn in green.
        // A sharp drop gives Garchomp's 122 x1/2 = 61, drawn in red.
        assertTrue(frame.getOps().stream().anyMatch(op -> "220-402".equals(op.text()) && op.color() == 0xFF7BFF92));
        assertTrue(frame.getOps().stream().anyMatch(op -> "61".equals(op.text()) && op.color() == 0xFFFF8A8A));
    }
}
