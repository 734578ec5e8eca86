package name.modid.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

public final class BattleStatTabRenderer {
    public record PlayerStatDisplaySnapshot(int value, int stageValue, boolean choiceBoosted) {
    }

    public record OpponentStatDisplaySnapshot(String valueText, int stageValue) {
    }

    private BattleStatTabRenderer() {
    }

    public static void init() {
        // The stat tabs' own drawing is not part of this program.
    }

    public static PlayerStatDisplaySnapshot resolvePlayerStatDisplayForUi(ActiveClientBattlePokemon activePokemon,
            ClientBattlePokemon battlePokemon, String displayName, String speciesName, String statKey) {
        return null;
    }

    public static OpponentStatDisplaySnapshot resolveOpponentStatDisplayForUi(ClientBattlePokemon battlePokemon,
            String displayName, String speciesName, String statKey) {
        return null;
    }

    public static int getStageColorForUi(int stage) {
        return 0xFFFFFF;
    }
}
