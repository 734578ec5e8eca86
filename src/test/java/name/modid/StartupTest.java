package name.modid;

import example.ExampleHost;
import name.modid.client.BattleExtrasConfigScreen;
import name.modid.client.ServerConfigHolder;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartupTest {

    @Test
    void modStartsThroughItsEntryAndItsCallbacksRun() {
        ExampleHost host = TestHost.create(TestHost.SINGLES);
        host.run("tick", "screen battle");
        GuiGraphics frame = host.frame("");

        assertTrue(ModList.get().isLoaded(CobblemonBattleExtras.MOD_ID));
        // HUD callback: the battle speed button shows on the battle screen
        assertTrue(TestHost.drew(frame, "1x"));
        // screen callback: the party strip draws beside the battle screen
        assertTrue(TestHost.blitted(frame, "party_info_slots.png"));

        host.run("screen none", "endbattle", "tick");
        GuiGraphics outside = host.frame("");
        assertFalse(TestHost.drew(outside, "1x"));
    }

    @Test
    void entryRegistersConfigScreenAndServerOptionsPayload() {
        ExampleHost host = TestHost.create("serverconfig hide=true speed=3 edit=false");
        ModContainer mod = ModList.get().getModContainerById(CobblemonBattleExtras.MOD_ID).orElseThrow();
        IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();

        assertInstanceOf(BattleExtrasConfigScreen.class, factory.createScreen(mod, null));
        assertTrue(ServerConfigHolder.hideOpponentPokeballTypes());
        assertTrue(ServerConfigHolder.getBattleSpeedMultiplier() == 3.0f);
        assertFalse(ServerConfigHolder.canEditServerConfig());
        host.run("serverconfig hide=false speed=1 edit=true");
    }
}
