package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class BattleHudOpacityTest {

    private static int turnTextAlpha(GuiGraphics frame) {
        return frame.getOps().stream().filter(op -> "Turn 3".equals(op.text())).findFirst().orElseThrow().color() >>> 24;
    }

    private static List<Integer> fillColors(GuiGraphics frame) {
        return frame.getOps().stream().filter(op -> !op.kind().equals("text") && !op.kind().equals("blit")).map(GuiGraphics.Op::color).toList();
    }

    @Test
    void hudFollowsTheOverlayFadeAndTheStandbyTransparencyMode() {
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        host.run("message cobblemon.battle.turn | #3", "config standbyHudTransparencyMode=0");
        assertEquals(0xFF, turnTextAlpha(host.frame("")));

        host.run("minimise true");
        assertEquals(0x80, turnTextAlpha(host.frame("")));
        host.run("config standbyHudTransparencyMode=1");
        assertFalse(TestHost.drew(host.frame(""), "Turn 3"));
        host.run("config standbyHudTransparencyMode=2");
        assertEquals(0xFF, turnTextAlpha(host.frame("")));
    }

    @Test
    void customHudTakesTheConfiguredThemeAndClampsItsIndex() {
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        host.run("message cobblemon.battle.turn | #3", "config enableCustomTurnCounterUi=true enhancedBattleLogTheme=0");
        List<Integer> firstTheme = fillColors(host.frame(""));
        host.run("config enhancedBattleLogTheme=99");
        assertEquals(BattleUiThemePalette.getBattleLogThemeCount() - 1, BattleExtrasConfig.getEnhancedBattleLogTheme());
        assertNotEquals(firstTheme, fillColors(host.frame("")));
    }
}
