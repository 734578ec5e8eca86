/*
 * Feeds battle messages into a scripted singles battle and checks what BattleMessageSubscriber,
 * RevealedBattleInfo and TypeIconRenderer do with them. The effects are checked both in drawn
 * frames and in stored state. battle() builds the host from the shared script plus an
 * owned-Pokémon lang entry, ticks, runs the messages, then ticks again before returning. Each
 * message line gives a lang key and its arguments, marking a Pokémon with @, a side with side: and
 * ids with move:, stat: or type:.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import example.ExampleHost;
import name.modid.TestHost;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleMessagesTest {
    /**
     * Lang format taking an owner and a Pokémon name; it is added to the script of every battle
     * built here.
     */
    private static final String OWNED = "lang cobblemon.battle.owned_pokemon %1$s's %2$s";

    private static ExampleHost battle(String... messages) {
        ExampleHost host = TestHost.create(Stream.concat(Stream.of(OWNED), Stream.of(TestHost.SINGLES)).toArray(String[]::new));
        host.run("tick");
        host.run(messages);
        host.run("tick");
        return host;
    }

    private static long hazardIcons(GuiGraphics frame, String texture, boolean rightSide) {
        // Splits the frame at its middle: rightSide true counts icons strictly right of centre,
        // and false counts the rest, including x equal to the middle.
        int middle = frame.guiWidth() / 2;
        return frame.getOps().stream().filter(op -> op.texture() != null && op.texture().getPath().endsWith(texture)
                && (op.x() > middle) == rightSide).count();
    }

    private static ClientBattlePokemon opponentActive() {
        // First active Pokémon of side 2's first actor, which is the opposing Lucario in the
        // singles script.
        return CobblemonClient.INSTANCE.getBattle().getSide2().getActors().get(0).getActivePokemon().get(0).getBattlePokemon();
    }

    private static List<String> displayTypes(ClientBattlePokemon pokemon, String side) {
        return TypeIconRenderer.getDisplayTypes(pokemon, pokemon.getSpecies().getName(), side, pokemon.getUuid().toString())
                .stream().map(ElementalType::getName).toList();
    }

    @Test
    void turnMessageDrawsTheTurnCounter() {
        ExampleHost host = battle("message cobblemon.battle.turn | #3");
        assertTrue(TestHost.drew(host.frame(""), "Turn 3"));
    }

    @Test
    void abilityMessageShowsPopupWithPokemonAndAbility() {
        ExampleHost host = battle("message cobblemon.battle.ability.generic | @Lucario | Steadfast");
        GuiGraphics frame = host.frame("");
        assertTrue(TestHost.drew(frame, "Cynthia"));
        assertTrue(TestHost.drew(frame, "Lucario"));
        assertTrue(TestHost.drew(frame, "Steadfast"));
    }

    @Test
    void hazardIconsDrawOnTheirSideWithLayersAndGoWhenCleared() {
        // Two spikes layers on the opponent side give two icons on the right, and sticky web on
        // the ally side gives one on the left under either file name.
        ExampleHost host = battle("message cobblemon.battle.sidestart.spikes | side:opponent",
                "message cobblemon.battle.sidestart.spikes | side:opponent",
                "message cobblemon.battle.sidestart.stickyweb | side:ally");
        GuiGraphics frame = host.frame("");
        assertEquals(2, hazardIcons(frame, "spikes.png", true));
        assertEquals(0, hazardIcons(frame, "spikes.png", false));
        assertEquals(1, hazardIcons(frame, "sticky_web.png", false) + hazardIcons(frame, "stickyweb.png", false));

        GuiGraphics.Op spikes = frame.getOps().stream().filter(op -> op.texture() != null
                && op.texture().getPath().endsWith("/spikes.png")).findFirst().orElseThrow();
        // Hovering 8 pixels inside the spikes icon while the battle screen is open shows the layer
        // count.
        host.moveMouse(spikes.x() + 8, spikes.y() + 8);
        host.run("screen battle");
        assertTrue(TestHost.drew(host.frame(""), "Spikes x2"));

        // The side-end message removes every spikes icon from that side.
        host.run("message cobblemon.battle.sideend.spikes | side:opponent");
        assertEquals(0, hazardIcons(host.frame(""), "spikes.png", true));
    }

    @Test
    void revealedAbilityItemAndMovesAreRecordedForTheOpponentOnly() {
        // Only the opponent's reveals are stored: Garchomp's ability and move leave no entry,
        // while Lucario's ability, frisked item and move are kept, together with the move's type.
        battle("message cobblemon.battle.ability.generic | @Lucario | Justified",
                "message cobblemon.battle.ability.generic | @Garchomp | Sand Veil",
                "message cobblemon.battle.item.frisk | @Lucario | Life Orb | @Garchomp",
                "message cobblemon.battle.used_move_on | @Lucario | move:aurasphere | @Garchomp",
                "message cobblemon.battle.used_move | @Garchomp | move:earthquake");

        RevealedBattleInfo.PokemonRevealedInfo lucario = RevealedBattleInfo.getRevealedInfo("Lucario");
        assertEquals("Justified", lucario.getAbilityDisplay());
        assertEquals("Life Orb", lucario.getHeldItemDisplay());
        assertEquals("aurasphere", lucario.getMoves().get(0).moveId);
        assertEquals("fighting", lucario.getMoves().get(0).type);
        assertNull(RevealedBattleInfo.getRevealedInfo("Garchomp"));
        assertTrue(BattleMessageSubscriber.getTrackedOpponentPokemon().contains("Lucario"));
    }

    @Test
    void teraAndSoakChangeTheDisplayedTypes() {
        battle("message cobblemon.battle.start.typechange | @Lucario | Water",
                "message cobblemon.battle.terastallize | @Garchomp | type:fire");
        // The type change replaces both of Lucario's types with water, and Garchomp's tera type
        // fire replaces its types on the player side.
        assertEquals(List.of("water"), displayTypes(opponentActive(), "opponent"));
        ClientBattlePokemon garchomp = CobblemonClient.INSTANCE.getBattle().getSide1().getActors().get(0).getActivePokemon().get(0).getBattlePokemon();
        assertEquals(List.of("fire"), displayTypes(garchomp, "player"));
    }

    @Test
    void newBattleClearsTheBattleState() {
        ExampleHost host = battle("message cobblemon.battle.turn | #5",
                "message cobblemon.battle.sidestart.stealthrock | side:opponent",
                "message cobblemon.battle.terastallize | @Lucario | type:water",
                "message cobblemon.battle.used_move | @Lucario | move:aurasphere");
        // Ending a battle and starting a new one must clear the turn, hazards, tera types and
        // revealed info.
        host.run("endbattle", "tick", "battle singles", "tick");

        GuiGraphics frame = host.frame("");
        assertFalse(TestHost.drew(frame, "Turn "));
        assertEquals(0, hazardIcons(frame, "stealth_rock.png", true));
        assertNull(BattleMessageSubscriber.getTeraType("opponent", "Lucario"));
        assertNull(RevealedBattleInfo.getRevealedInfo("Lucario"));
    }

    // ---- rules ----

    @Test
    void hazardLayersAreCapped() {
        String spikes = "message cobblemon.battle.sidestart.spikes | side:ally";
        String toxic = "message cobblemon.battle.sidestart.toxicspikes | side:ally";
        // Four spikes layers are capped at 3 and three toxic spikes layers at 2.
        battle(spikes, spikes, spikes, spikes, toxic, toxic, toxic);
        Map<String, Integer> hazards = BattleMessageSubscriber.getHazardsForSide("player");
        assertEquals(3, hazards.get("Spikes"));
        assertEquals(2, hazards.get("Toxic Spikes"));
    }

    @Test
    void maxMovesAreNotRecorded() {
        // Max moves are skipped whether given by move id or by G-Max name, so Lucario gets no
        // entry at all.
        battle("message cobblemon.battle.used_move | @Lucario | move:maxknuckle",
                "message cobblemon.battle.used_move | @Lucario | G-Max Wildfire");
        assertNull(RevealedBattleInfo.getRevealedInfo("Lucario"));
    }

    @Test
    void eatenItemIsConsumedAndKnockedOffItemIsRemoved() {
        // An eaten berry stays shown but is marked consumed.
        battle("message cobblemon.battle.item.eat | @Lucario | Sitrus Berry");
        RevealedBattleInfo.PokemonRevealedInfo lucario = RevealedBattleInfo.getRevealedInfo("Lucario");
        assertEquals("Sitrus Berry", lucario.getHeldItemDisplay());
        assertTrue(lucario.isHeldItemConsumed());

        battle("message cobblemon.battle.item.frisk | @Lucario | Leftovers | @Garchomp",
                "message cobblemon.battle.enditem.knockoff | @Lucario | Leftovers | @Garchomp");
        assertNull(RevealedBattleInfo.getRevealedInfo("Lucario").getHeldItem());
    }

    @Test
    void statStagesClampResetOnSwitchAndFollowHazeAndBellyDrum() {
        // Three severe boosts on attack end at the cap of 6, and a sharp drop on special defence
        // gives -2, which the cap message leaves unchanged. The lookups ignore name case, and the
        // stat id special_defence is queried as specialdefence.
        ExampleHost host = battle("message cobblemon.battle.boost.severe | @Lucario | stat:attack",
                "message cobblemon.battle.boost.severe | @Lucario | stat:attack",
                "message cobblemon.battle.boost.severe | @Lucario | stat:attack",
                "message cobblemon.battle.unboost.sharp | @Lucario | stat:special_defence",
                "message cobblemon.battle.unboost.cap.single | @Lucario | stat:special_defence");
        assertEquals(6, BattleMessageSubscriber.getStatStage("opponent", "lucario", "attack"));
        assertEquals(-2, BattleMessageSubscriber.getStatStage("opponent", "Lucario", "specialdefence"));

        // Withdrawing Lucario resets its stages to 0.
        host.run("message cobblemon.battle.withdraw.other | Cynthia | Lucario");
        assertEquals(0, BattleMessageSubscriber.getStatStage("opponent", "Lucario", "attack"));

        host.run("message cobblemon.battle.unboost.sharp | @Lucario | stat:special_defence",
                "message cobblemon.battle.boost.slight | @Garchomp | stat:defence",
                "message cobblemon.battle.clearallboost");
        assertEquals(0, BattleMessageSubscriber.getStatStage("opponent", "Lucario", "specialdefence"));
        assertEquals(0, BattleMessageSubscriber.getStatStage("player", "Garchomp", "defence"));

        // Belly Drum sets attack straight to 6.
        host.run("message cobblemon.battle.setboost.bellydrum | @Garchomp");
        assertEquals(6, BattleMessageSubscriber.getStatStage("player", "Garchomp", "attack"));
    }

    @Test
    void typelessTypeChangeIsBurnUpOrDoubleShockByTheMoveUsed() {
        // A typeless "???" result after Burn Up counts as burned up, and "Dragon/???" after Double
        // Shock counts as double shocked; neither is recorded as a transformed type.
        battle("message cobblemon.battle.used_move | @Lucario | move:burnup",
                "message cobblemon.battle.start.typechange | @Lucario | ???",
                "message cobblemon.battle.used_move | @Garchomp | move:doubleshock",
                "message cobblemon.battle.start.typechange | @Garchomp | Dragon/???");
        assertTrue(BattleMessageSubscriber.hasBurnedUp("opponent", "Lucario"));
        assertFalse(BattleMessageSubscriber.hasDoubleShocked("opponent", "Lucario"));
        assertTrue(BattleMessageSubscriber.hasDoubleShocked("player", "Garchomp"));
        assertNull(BattleMessageSubscriber.getTransformedType("player", "Garchomp"));
    }

    @Test
    void wildPokemonAndMeloettaFormeLineAreRead() {
        ExampleHost host = TestHost.create("species Garchomp dragon,ground 108,130,95,80,85,102",
                "species Meloetta normal,psychic 100,77,77,128,128,90", "player Steve", "party Garchomp 50",
                "opponent wild", "foe Meloetta 50", "battle singles", "tick",
                "message cobblemon.battle.boost.slight | @Meloetta | stat:speed",
                "rawmessage |-formechange|p2a: Meloetta|Meloetta-Pirouette|[msg]");
        assertEquals(1, BattleMessageSubscriber.getStatStage("opponent", "meloetta", "speed"));
        assertEquals("pirouette", BattleMessageSubscriber.getMeloettaForm("Meloetta"));
        host.run("rawmessage |-formechange|p2a: Meloetta|Meloetta|[msg]");
        assertEquals("aria", BattleMessageSubscriber.getMeloettaForm("Meloetta"));
    }
}
