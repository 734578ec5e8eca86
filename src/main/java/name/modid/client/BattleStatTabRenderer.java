/*
 * Turns a battler's stat key into what the stat tabs show. For the player's own battler, that is
 * the party stat scaled by its stage multiplier and any Choice item boost. For an opponent, it is
 * only the stage multiplier as text. Stages come from BattleMessageSubscriber by side and name,
 * and stageMultiplier is shared with the tile renderer's speed figures.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import name.modid.CobblemonBattleInfoClient;
import net.minecraft.world.item.ItemStack;

import java.util.Locale;

public final class BattleStatTabRenderer {
    public record PlayerStatDisplaySnapshot(int value, int stageValue, boolean choiceBoosted) {
    }

    public record OpponentStatDisplaySnapshot(String valueText, int stageValue) {
    }

    /**
     * Plain RGB values with no alpha byte, unlike the ARGB constants elsewhere; getStageColorForUi
     * hands them out unchanged.
     */
    private static final int NEUTRAL_STAGE_COLOR = 0xF0F0F0;
    private static final int POSITIVE_STAGE_COLOR = 0x6FE37A;
    private static final int NEGATIVE_STAGE_COLOR = 0xF06A6A;

    private BattleStatTabRenderer() {
    }

    public static void init() {
        // The stat tabs' own drawing is not part of this program.
    }

    /** The party stat of a player battler with its stat stage and the Choice item boost applied; null when not in the party. */
    public static PlayerStatDisplaySnapshot resolvePlayerStatDisplayForUi(ActiveClientBattlePokemon activePokemon,
            ClientBattlePokemon battlePokemon, String displayName, String speciesName, String statKey) {
        Stat stat = toStat(statKey);
        Pokemon pokemon = LocalBattlePartyTracker.findLocalPartyPokemon(battlePokemon);
        // An unknown stat key or a battler not found in the local party gives null.
        if (stat == null || pokemon == null) {
            return null;
        }

        int stage = resolveStage("player", displayName, speciesName, statKey);
        // Example: a party Attack of 100 at stage +1 with a Choice Band becomes 100 × 1.5 × 1.5 =
        // 225; flooring happens only once, at the end.
        double value = pokemon.getStat(stat) * stageMultiplier(stage);
        boolean choiceBoosted = stat == choiceBoostedStat(pokemon.heldItem());
        if (choiceBoosted) {
            value *= 1.5;
        }
        CobblemonBattleInfoClient.debug("Player stat {} of {}: stage {}, choice {}", statKey, speciesName, stage, choiceBoosted);
        return new PlayerStatDisplaySnapshot((int) Math.floor(value), stage, choiceBoosted);
    }

    /** An opponent's exact stat is unknown: its stage multiplier ("x1.5") when a stage is set, else "?". */
    public static OpponentStatDisplaySnapshot resolveOpponentStatDisplayForUi(ClientBattlePokemon battlePokemon,
            String displayName, String speciesName, String statKey) {
        if (battlePokemon == null || toStat(statKey) == null) {
            return null;
        }

        int stage = resolveStage("opponent", displayName, speciesName, statKey);
        // Stage 0 means no stage is recorded under either name, so "?" is shown.
        if (stage == 0) {
            return new OpponentStatDisplaySnapshot("?", 0);
        }
        // Two decimals, then trailing zeros and a bare dot are stripped: stage +1 gives "1.50"
        // then "1.5", stage +2 gives "2.00" then "2", stage −1 gives "0.67".
        String multiplier = String.format(Locale.ROOT, "%.2f", stageMultiplier(stage)).replaceAll("\\.?0+$", "");
        return new OpponentStatDisplaySnapshot("x" + multiplier, stage);
    }

    public static int getStageColorForUi(int stage) {
        if (stage > 0) {
            return POSITIVE_STAGE_COLOR;
        }
        return stage < 0 ? NEGATIVE_STAGE_COLOR : NEUTRAL_STAGE_COLOR;
    }

    /**
     * Tries the display name, then the species name, skipping null or blank ones; a zero under the
     * display name does not end the search, so the first non-zero stage wins and 0 is returned
     * when neither has one.
     */
    private static int resolveStage(String side, String displayName, String speciesName, String statKey) {
        for (String name : new String[] {displayName, speciesName}) {
            if (name == null || name.isBlank()) {
                continue;
            }
            int stage = BattleMessageSubscriber.getStatStage(side, name, statKey);
            if (stage != 0) {
                return stage;
            }
        }
        return 0;
    }

    /**
     * Positive stages raise the numerator from 2, negative ones the denominator: +1 is 3/2 = 1.5,
     * −2 is 2/4 = 0.5, and 0 is 1. Stages are not clamped here.
     */
    static double stageMultiplier(int stage) {
        return Math.max(2, 2 + stage) / (double) Math.max(2, 2 - stage);
    }

    /**
     * Keys use the spelling "defence"; any other key, "hp" included, maps to null and makes both
     * resolvers return null.
     */
    private static Stat toStat(String statKey) {
        if (statKey == null) {
            return null;
        }
        return switch (statKey) {
            case "attack" -> Stats.ATTACK;
            case "defence" -> Stats.DEFENCE;
            case "specialattack" -> Stats.SPECIAL_ATTACK;
            case "specialdefence" -> Stats.SPECIAL_DEFENCE;
            case "speed" -> Stats.SPEED;
            default -> null;
        };
    }

    private static Stat choiceBoostedStat(ItemStack heldItem) {
        if (heldItem == null || heldItem.isEmpty()) {
            return null;
        }
        // Keeps only the text after the last dot of the translation key and drops every character
        // outside a–z, so a key ending in "choice_band" becomes "choiceband".
        String item = heldItem.getItem().getDescriptionId().replaceAll(".*\\.", "").replaceAll("[^a-z]", "");
        return switch (item) {
            case "choiceband" -> Stats.ATTACK;
            case "choicespecs" -> Stats.SPECIAL_ATTACK;
            case "choicescarf" -> Stats.SPEED;
            default -> null;
        };
    }
}
