/*
 * Hooks BattleOverlay.drawTile at both ends. At HEAD it cancels the call when tile hiding is on,
 * which also skips the TAIL injection for that tile. At TAIL it layers the nameplate, optional
 * speed range, compact type icons and a once-per-side Pokemon count over the finished tile.
 * isFirstFilledTileOfSide reads the current battle to decide which tile carries the count.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.BattleSideHelper;
import name.modid.client.NativeSinglesNameplateOverlayRenderer;
import name.modid.client.PokemonCountRenderer;
import name.modid.client.TypeIconRenderer;
import net.minecraft.client.gui.GuiGraphics;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.util.ArrayList;
import java.util.List;

/** Draws this mod's overlays on Cobblemon's battle tiles, or leaves the tiles undrawn when they are hidden. */
@Mixin(BattleOverlay.class)
public class BattleOverlayMixin {

    @Inject(method = "drawTile", at = @At("HEAD"), cancellable = true)
    private void cobblemonBattleExtras$hideTile(GuiGraphics context, float tickDelta, ActiveClientBattlePokemon active, boolean left,
            int rank, PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact, CallbackInfo ci) {
        if (BattleExtrasConfig.isHideBattleTilesEnabled()) {
            ci.cancel();
        }
    }

    @Inject(method = "drawTile", at = @At("TAIL"))
    private void cobblemonBattleExtras$drawTileOverlays(GuiGraphics context, float tickDelta, ActiveClientBattlePokemon active, boolean left,
            int rank, PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact, CallbackInfo ci) {
        // The opacity is read once and passed to the speed-range and compact-icon renderers so
        // they fade with Cobblemon's overlay.
        float opacity = (float) CobblemonClient.INSTANCE.getBattleOverlay().getOpacity();
        // Each renderer has its own try, so a failure in one still lets the others draw and never
        // breaks Cobblemon's tile rendering.
        try {
            NativeSinglesNameplateOverlayRenderer.render(context, active, left, rank, isCompact);
        } catch (Throwable ignored) {
        }
        try {
            if (BattleExtrasConfig.isSpeedRangeEnabled()) {
                NativeSinglesNameplateOverlayRenderer.renderSpeedRange(context, active, left, rank, isCompact, opacity);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (isCompact) {
                TypeIconRenderer.renderCompactNativeTileOverlay(context, active, left, rank, opacity);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (isFirstFilledTileOfSide(left, rank)) {
                PokemonCountRenderer.drawPokemonCount(context, active, left, isCompact);
            }
        } catch (Throwable ignored) {
        }
    }

    // The ball row is one per side: it goes with the side's lowest-ranked tile that holds a Pokemon.
    private static boolean isFirstFilledTileOfSide(boolean left, int rank) {
        var battle = CobblemonClient.INSTANCE.getBattle();
        // Left tiles belong to the player side and right tiles to the opponent side. A null side
        // means no count is drawn.
        ClientBattleSide side = left ? BattleSideHelper.getPlayerSide(battle) : BattleSideHelper.getOpponentSide(battle);
        if (side == null) {
            return false;
        }
        List<ActiveClientBattlePokemon> actives = new ArrayList<>();
        // The iterable is copied into a list so slots can be read by index and the total count is
        // known for the rank mapping.
        side.getActiveClientBattlePokemon().forEach(actives::add);
        for (int i = 0; i < actives.size(); i++) {
            // On the left, rank equals the slot index; on the right, it runs in reverse. With
            // three opponent actives, index 0 is rank 2 and index 2 is rank 0. Slots that are
            // empty or null never block a tile, so if rank 0 is empty, rank 1 draws the count.
            int otherRank = left ? i : actives.size() - i - 1;
            if (otherRank < rank && actives.get(i) != null && actives.get(i).getBattlePokemon() != null) {
                return false;
            }
        }
        return true;
    }
}
