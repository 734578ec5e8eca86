/*
 * Checks the draggable side strips of party slots (left half) and opponent slots (right half) on
 * the battle screen, the hover cards with name, ability, moves, types and stats, and how hidden
 * opponent data is revealed by battle messages. The helpers find a strip by its texture and screen
 * half and find the card's texts by the card texture's bounds. statOf reads the text drawn right
 * after a label, together with that text's RGB colour. Some tests reset server or config values at
 * the end so that later tests start from the defaults.
 */
package name.modid.client;

import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SidePanelsTest {
    /**
     * Two extra foes join the opposing team. Garchomp uses a great ball so that ball textures can
     * be told apart.
     */
    private static final String[] TEAM = {
            "lang cobblemon.move.earthquake Earthquake",
            "foe Garchomp 60 ball=great_ball",
            "foe Togekiss 58",
    };

    private static ExampleHost battle(String... extra) {
        List<String> lines = new ArrayList<>(List.of(TestHost.SINGLES));
        // TEAM is inserted just before "battle singles" so that the foes exist when the battle
        // starts. If SINGLES lacks that exact line, indexOf gives -1 and addAll throws. The extra
        // lines follow, and tick and screen battle always come last.
        lines.addAll(lines.indexOf("battle singles"), List.of(TEAM));
        lines.addAll(List.of(extra));
        lines.addAll(List.of("tick", "screen battle"));
        return TestHost.create(lines.toArray(String[]::new));
    }

    /** The strip shell blitted on the left (party) or right (opponent) half of the screen. */
    private static GuiGraphics.Op strip(GuiGraphics frame, boolean party) {
        return frame.getOps().stream()
                .filter(op -> op.texture() != null && op.texture().getPath().endsWith("party_info_slots.png"))
                .filter(op -> party == (op.x() < frame.guiWidth() / 2))
                .findFirst().orElseThrow();
    }

    private static Stream<GuiGraphics.Op> ballsIn(GuiGraphics frame, GuiGraphics.Op strip) {
        // A width of 14 and an x inside the strip keep only this strip's slot balls and leave out
        // other ball textures on the screen.
        return frame.getOps().stream().filter(op -> op.texture() != null && op.texture().getPath().startsWith("textures/gui/ball/")
                && op.w() == 14 && op.x() >= strip.x() && op.x() < strip.x() + strip.w());
    }

    /** Hovers slot i of a strip long enough for its card to slide in, then draws. */
    private static GuiGraphics hover(ExampleHost host, GuiGraphics.Op strip, int slot) {
        // The offset (13, 10) lands in slot 0, and slots are 23 pixels apart vertically.
        host.moveMouse(strip.x() + 13, strip.y() + 10 + slot * 23);
        // The first frame registers the hover, the wait lets the card finish sliding in, and the
        // second frame draws it.
        host.frame("");
        host.run("wait 250");
        return host.frame("");
    }

    /** The texts drawn inside the hover card, in draw order. */
    private static List<GuiGraphics.Op> card(GuiGraphics frame) {
        GuiGraphics.Op card = frame.getOps().stream()
                .filter(op -> op.texture() != null && op.texture().getPath().contains("party_info_tooltip"))
                .findFirst().orElseThrow();
        // A text belongs to the card when its origin lies inside the card texture's rectangle.
        return TestHost.texts(frame).stream().filter(op -> op.x() >= card.x() && op.x() < card.x() + card.w()
                && op.y() >= card.y() && op.y() < card.y() + card.h()).toList();
    }

    private static boolean cardShows(GuiGraphics frame, String text) {
        return card(frame).stream().anyMatch(op -> op.text().contains(text));
    }

    /** The value (and its colour) drawn after a stat label in the card. */
    private static String statOf(GuiGraphics frame, String label) {
        List<GuiGraphics.Op> texts = card(frame);
        // The loop stops one short of the end so that i + 1 always exists. The first matching
        // label wins, and null means the label is absent or drawn last. The colour is masked to
        // RGB, giving e.g. "183 F0F0F0".
        for (int i = 0; i < texts.size() - 1; i++) {
            if (texts.get(i).text().equals(label)) return texts.get(i + 1).text() + String.format(" %06X", texts.get(i + 1).color() & 0xFFFFFF);
        }
        return null;
    }

    @Test
    void partyStripHasOneSlotPerMemberAndItsCardShowsThePokemon() {
        ExampleHost host = battle();
        GuiGraphics frame = host.frame("");
        GuiGraphics.Op strip = strip(frame, true);
        assertEquals(2, ballsIn(frame, strip).count());

        GuiGraphics card = hover(host, strip, 0);
        assertTrue(TestHost.blitted(card, "party_info_tooltip1.png"));
        assertTrue(cardShows(card, "Garchomp"));
        assertTrue(cardShows(card, "Roughskin"));
        assertTrue(cardShows(card, "Earth"));
        // The card shows Garchomp's two type icons, each 8 wide, from the types sheet.
        assertEquals(2, card.getOps().stream().filter(op -> op.texture() != null
                && op.texture().getPath().endsWith("gui/types.png") && op.w() == 8).count());
        assertEquals("183 F0F0F0", statOf(card, "HP"));
        assertEquals("150 F0F0F0", statOf(card, "ATK"));
        assertEquals("122 F0F0F0", statOf(card, "SPEED"));
    }

    @Test
    void opponentStripShowsTeamDataAndRevealsWhatTheBattleShows() {
        // The opponent strip gets three slots from the team data, and the great ball proves that
        // per-member balls are drawn.
        ExampleHost host = battle("teamdata fainted=2");
        GuiGraphics frame = host.frame("");
        GuiGraphics.Op strip = strip(frame, false);
        assertEquals(3, ballsIn(frame, strip).count());
        assertTrue(TestHost.blitted(frame, "ball/great_ball.png"));

        // Slot 1 is not yet revealed, so its card shows "???" instead of a name and "?" for stats.
        GuiGraphics hidden = hover(host, strip, 1);
        assertFalse(cardShows(hidden, "Garchomp"));
        assertEquals("? F0F0F0", statOf(hidden, "ATK"));
        assertTrue(cardShows(hidden, "???"));

        // These messages reveal Lucario's ability, held item and a move, and slot 0's card then
        // shows all three. The opponent's HP is given as a percentage rather than a value.
        host.run("message cobblemon.battle.ability.generic | @Lucario | Inner Focus",
                "message cobblemon.battle.item.frisk | @Lucario | Life Orb | @Garchomp",
                "lang cobblemon.move.aurasphere Aura Sphere",
                "message cobblemon.battle.used_move | @Lucario | move:aurasphere");
        GuiGraphics shown = hover(host, strip, 0);
        assertTrue(cardShows(shown, "Lucario"));
        assertTrue(cardShows(shown, "Inner Focus"));
        assertTrue(cardShows(shown, "Life Orb"));
        assertTrue(cardShows(shown, "Aura Sphere"));
        assertEquals("100% F0F0F0", statOf(shown, "HP"));
    }

    @Test
    void opponentStripHidesBallTypesWhenTheServerSaysSo() {
        ExampleHost host = battle("teamdata", "serverconfig hide=true");
        GuiGraphics frame = host.frame("");
        GuiGraphics.Op strip = strip(frame, false);
        // When the server hides ball types, every opponent ball falls back to the poke ball
        // texture.
        assertTrue(ballsIn(frame, strip).allMatch(op -> op.texture().getPath().endsWith("poke_ball.png")));
        // The server setting is reset so that later tests see balls as normal.
        host.run("serverconfig hide=false");
    }

    @Test
    void draggingAStripMovesItAndSavesItsOffset() throws IOException {
        ExampleHost host = battle();
        GuiGraphics.Op before = strip(host.frame(""), true);
        host.moveMouse(before.x() + 12, before.y() + 10);
        // The press is registered on a frame first. Moving from (+12, +10) to (+112, -40) drags
        // the strip by +100 in x and -50 in y.
        host.run("press", "frame");
        host.moveMouse(before.x() + 112, before.y() - 40);
        host.run("frame", "release", "frame");
        GuiGraphics.Op after = strip(host.frame(""), true);
        assertEquals(before.x() + 100, after.x());
        assertEquals(before.y() - 50, after.y());
        // The new offset must be written to the config file in the game directory.
        String saved = Files.readString(FMLPaths.GAMEDIR.get().resolve("config/cobblemon-battle-extras.json"));
        assertTrue(saved.contains("\"partyInfoPanelOffsetX\": " + BattleExtrasConfig.getPartyInfoPanelOffsetX()));
        assertTrue(BattleExtrasConfig.getPartyInfoPanelOffsetX() != 0);
        // The offsets are reset so that later tests find the strip at its default spot.
        host.run("config partyInfoPanelOffsetX=0 partyInfoPanelOffsetY=0");
    }

    @Test
    void choiceItemsBoostTheirStatAndStagesColourIt() {
        // the client's language names the scarf otherwise: the boost goes by the item, not by its shown name
        ExampleHost host = TestHost.create(Stream.concat(Stream.of(TestHost.SINGLES).map(line -> line.startsWith("party Garchomp")
                ? line + " item=Choice_Scarf" : line), Stream.of("lang item.cobblemon.choice_scarf Mouchoir Choix", "tick", "screen battle"))
                .toArray(String[]::new));
        GuiGraphics card = hover(host, strip(host.frame(""), true), 0);
        // The scarf raises speed by 1.5: 122 x 1.5 = 183, drawn in green. ATK is unchanged and
        // keeps the plain colour.
        assertEquals("183 6FE37A", statOf(card, "SPEED"));
        assertEquals("150 F0F0F0", statOf(card, "ATK"));
    }

    @Test
    void stagesScaleAndColourTheValues() {
        // A severe boost or drop is three stages, x5/2 or x2/5, as in the battle tile test.
        ExampleHost host = battle("message cobblemon.battle.boost.severe | @Garchomp | stat:attack",
                "message cobblemon.battle.unboost.severe | @Garchomp | stat:defence",
                "message cobblemon.battle.boost.severe | @Lucario | stat:speed",
                "message cobblemon.battle.unboost.severe | @Lucario | stat:attack");
        GuiGraphics frame = host.frame("");
        GuiGraphics party = hover(host, strip(frame, true), 0);
        assertEquals("375 6FE37A", statOf(party, "ATK")); // 150 x 5/2
        assertEquals("46 F06A6A", statOf(party, "DEF")); // 115 x 2/5
        GuiGraphics opponent = hover(host, strip(frame, false), 0);
        // The opponent's card shows stage multipliers instead of values, and its unchanged,
        // unrevealed DEF stays "?".
        assertEquals("x2.5 6FE37A", statOf(opponent, "SPEED"));
        assertEquals("x0.4 F06A6A", statOf(opponent, "ATK"));
        assertEquals("? F0F0F0", statOf(opponent, "DEF"));
    }
}
