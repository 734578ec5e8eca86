/*
 * Opens the move selection screen in a singles battle against Lucario, hovers each of Garchomp's
 * four move tiles, and checks the tooltip in classic and custom style, its scaling, and its
 * effectiveness line. TEAMS defines the moves with odd stats, such as no accuracy, priority, crit
 * stage and effect chance, so each row's formatting can be checked. hover moves the mouse and then
 * draws one frame, so each assertion reads the state for that mouse position.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MoveTooltipTest {
    // Tiles: quickjab (20,276), earthquake (125,276), sludgebomb (20,305), swordsdance (125,305); Lucario is fighting/steel.
    private static final String[] TEAMS = {
            "lang cobblemon.type.dragon Dragon",
            "lang cobblemon.move.category.physical Physical",
            "lang cobblemon.move.quickjab Quick Jab",
            "lang cobblemon.move.quickjab.desc A swift jab that strikes first.",
            "species Garchomp dragon,ground 108,130,95,80,85,102",
            "species Lucario fighting,steel 70,110,70,115,70,90",
            "move quickjab dragon physical power=40 acc=-1 pp=30 prio=1 crit=2 effect=30",
            "move earthquake ground physical power=100 acc=100 pp=10",
            "move sludgebomb poison special power=90 acc=100 pp=10",
            "move swordsdance normal status pp=20",
            "player Steve",
            "party Garchomp 50 moves=quickjab,earthquake,sludgebomb,swordsdance",
            "opponent Cynthia",
            "foe Lucario 52",
    };

    private static ExampleHost host(String config) {
        ExampleHost host = TestHost.create(TEAMS);
        // The config is applied after the moves screen is open, and it takes effect on the next
        // frame.
        host.run("battle singles", "screen moves", "config " + config);
        return host;
    }

    private static GuiGraphics hover(ExampleHost host, double x, double y) {
        host.moveMouse(x, y);
        return host.frame("");
    }

    private static boolean drewExactly(GuiGraphics frame, String text) {
        // This compares whole strings, unlike TestHost.drew, so one value cannot match as part of
        // a longer text.
        return frame.getOps().stream().anyMatch(op -> text.equals(op.text()));
    }

    private static GuiGraphics.Op text(GuiGraphics frame, String text, int color) {
        // Matching on colour as well as text picks out the tooltip's own title and category.
        // orElseThrow fails the test when neither is drawn.
        return frame.getOps().stream().filter(op -> text.equals(op.text()) && op.color() == color).findFirst().orElseThrow();
    }

    @Test
    void classicTooltipShowsTheHoveredMovesRowsAndDescription() {
        // (60, 285) lies inside the Quick Jab tile, which starts at (20, 276).
        GuiGraphics frame = hover(host("moveTooltipStyleMode=1"), 60, 285);
        assertTrue(TestHost.blitted(frame, "move_tooltip.png"));
        // acc=-1 is shown as an em dash, prio=1 as "+1", effect=30 as "30%" and crit=2 as "12.5%".
        for (String text : new String[]{"Power", "40", "Accuracy", "\u2014", "Priority", "+1", "Effect", "30%", "Crit Chance", "12.5%"}) {
            assertTrue(drewExactly(frame, text), text);
        }
        assertTrue(TestHost.drew(frame, "A swift jab"));
    }

    @Test
    void customTooltipDrawsTypeAndCategoryRowAndFollowsTheScale() {
        ExampleHost host = host("moveTooltipStyleMode=2 moveTooltipScale=1.0");
        GuiGraphics small = hover(host, 60, 285);
        assertTrue(drewExactly(small, "Dragon") && TestHost.blitted(small, "categories.png"));
        host.run("config moveTooltipScale=2.0");
        GuiGraphics large = hover(host, 60, 285);
        // The x gap between the category and the move name scales with moveTooltipScale, so a 2.0
        // scale must double the 1.0 gap, within one pixel for rounding.
        int smallGap = text(small, "Physical", 0xFFC5D2E8).x() - text(small, "Quick Jab", 0xFFF2F6FF).x();
        int largeGap = text(large, "Physical", 0xFFC5D2E8).x() - text(large, "Quick Jab", 0xFFF2F6FF).x();
        assertEquals(2 * smallGap, largeGap, 1);
    }

    @Test
    void nothingIsDrawnWhenOffOrNotHovered() {
        ExampleHost host = host("moveTooltipStyleMode=1");
        // (300, 200) is over no move tile, so nothing should be drawn even though the tooltip
        // style is on.
        GuiGraphics away = hover(host, 300, 200);
        host.run("config moveTooltipStyleMode=0");
        GuiGraphics off = hover(host, 60, 285);
        for (GuiGraphics frame : new GuiGraphics[]{away, off}) {
            assertFalse(TestHost.blitted(frame, "move_tooltip.png") || TestHost.drew(frame, "Power") || TestHost.drew(frame, "Accuracy"));
        }
    }

    @Test
    void effectivenessLineAgainstTheActiveOpponent() {
        ExampleHost host = host("moveTooltipStyleMode=2");
        // Against fighting/steel Lucario, ground Earthquake is x2, dragon Quick Jab is x0.5 and
        // poison Sludge Bomb is x0. Status move Swords Dance shows its PP but no effectiveness
        // line.
        assertTrue(drewExactly(hover(host, 170, 285), "Super effective \u00D72"));
        assertTrue(drewExactly(hover(host, 60, 285), "Not very effective \u00D70.5"));
        assertTrue(drewExactly(hover(host, 60, 315), "No effect \u00D70"));
        GuiGraphics status = hover(host, 170, 315);
        assertTrue(TestHost.drew(status, "PP: 32/32") && !TestHost.drew(status, "effective"));
    }
}
