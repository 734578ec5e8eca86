package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import java.util.List;
import java.util.UUID;

public final class CustomBattleTileRenderer {
    public record TilePlacement(float x, int y, int width, int height) {
    }

    public record SpeedInfo(String text, int color) {
    }

    private CustomBattleTileRenderer() {
    }

    public static TilePlacement calculateTilePlacement(Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon activePokemon,
            boolean playerSide, int rank, boolean compact) { return null; }

    public static int getOpponentTileY(UUID battlePokemonUuid) { return Integer.MAX_VALUE; }

    public static SpeedInfo resolveSpeedInfoForTile(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon, String side) { return null; }

    public static int getScaledTextWidthForTile(Font font, String text, float scale) { return 0; }

    public static void renderSpeedBadgeForTile(GuiGraphics gui, Font font, SpeedInfo info, int x, int y, int width,
            boolean playerSide, float opacity, float textScale) { }

    public static int getNativeTileTypeIconRowWidth(List<ElementalType> types, String teraType) { return 0; }

    public static void renderNativeTileTypeIcons(GuiGraphics gui, List<ElementalType> types, int x, int y, float opacity, String teraType) { }

    public static int getNativeStatusPillWidth(Font font, String status, float scale) { return 0; }

    public static void renderNativeStatusPill(GuiGraphics gui, Font font, String status, int x, int y, float opacity, float scale) { }

    public static int getNativeStatusPillWidthCompact(Font font, String status, float scale) { return 0; }

    public static void renderNativeStatusPillCompact(GuiGraphics gui, Font font, String status, int x, int y, float opacity, float scale) { }

    public static boolean isMegaEvolvedForTile(ClientBattlePokemon battlePokemon, String side, String species, String displayName) { return false; }

    public static void renderMegaPortraitBadge(GuiGraphics gui, int x, int y, int portraitSize, boolean left, float opacity) { }
}
