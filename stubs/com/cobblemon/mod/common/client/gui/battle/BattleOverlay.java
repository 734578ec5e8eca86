// Stand-in for Cobblemon's BattleOverlay: the HUD layer that draws a tile per active battler (the client's side on the
// left), laid out as Cobblemon lays them out. drawTile runs the mixins' HEAD and TAIL handlers through the Mixin stand-in.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.spongepowered.asm.mixin.transformer.MixinWeaver;

import java.util.ArrayList;
import java.util.List;

public class BattleOverlay {
    public static final double MAX_OPACITY = 1.0;
    public static final double MIN_OPACITY = 0.5;
    public static final int HORIZONTAL_INSET = 12;
    public static final int VERTICAL_INSET = 10;
    public static final int HORIZONTAL_SPACING = 4;
    public static final int VERTICAL_SPACING = 40;
    public static final int COMPACT_VERTICAL_SPACING = 30;
    public static final int TILE_WIDTH = 140;
    public static final int COMPACT_TILE_WIDTH = 128;
    public static final int TILE_HEIGHT = 40;
    public static final int COMPACT_TILE_HEIGHT = 28;

    private double opacity = MIN_OPACITY;

    public double getOpacity() { return opacity; }

    public double getOpacityRatio() { return (opacity - MIN_OPACITY) / (MAX_OPACITY - MIN_OPACITY); }

    public void render(GuiGraphics context, DeltaTracker tickCounter) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        // Sets opacity at once from the minimised flag, so getOpacityRatio here is only 0 or 1.
        // Cobblemon's BattleOverlay instead moves opacity toward MIN_OPACITY or MAX_OPACITY step
        // by step across frames.
        opacity = battle.getMinimised() ? MIN_OPACITY : MAX_OPACITY;
        Minecraft mc = Minecraft.getInstance();
        boolean playerOnSide1 = false;
        for (ClientBattleActor actor : battle.getSide1().getActors()) {
            playerOnSide1 |= mc.player != null && actor.getUuid().equals(mc.player.getUUID());
        }
        ClientBattleSide own = playerOnSide1 ? battle.getSide1() : battle.getSide2();
        ClientBattleSide other = playerOnSide1 ? battle.getSide2() : battle.getSide1();
        boolean compact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        float delta = tickCounter.getGameTimeDeltaPartialTick(true);
        List<ActiveClientBattlePokemon> left = new ArrayList<>();
        own.getActiveClientBattlePokemon().forEach(left::add);
        for (int i = 0; i < left.size(); i++) {
            drawTile(context, delta, left.get(i), true, i, PokedexEntryProgress.NONE, false, false, compact);
        }
        List<ActiveClientBattlePokemon> right = new ArrayList<>();
        other.getActiveClientBattlePokemon().forEach(right::add);
        for (int i = 0; i < right.size(); i++) {
            drawTile(context, delta, right.get(i), false, right.size() - i - 1, PokedexEntryProgress.ENCOUNTERED, false, false, compact);
        }
    }

    public void drawTile(GuiGraphics context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean left, int rank,
                         PokedexEntryProgress dexState, boolean hasCommand, boolean isHovered, boolean isCompact) {
        Object[] args = {context, tickDelta, activeBattlePokemon, left, rank, dexState, hasCommand, isHovered, isCompact};
        if (MixinWeaver.inject(this, "drawTile", "HEAD", args).isCancelled()) return;
        ClientBattlePokemon pokemon = activeBattlePokemon.getBattlePokemon();
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (pokemon != null && battle != null) {
            int slots = battle.getBattleFormat().getBattleType().getSlotsPerActor();
            int actorsPerSide = battle.getBattleFormat().getBattleType().getActorsPerSide();
            String id = activeBattlePokemon.getActorShowdownId();
            int playerNumberOffset = (Character.digit(id.charAt(1), 10) - 1) / 2 * 10;
            int width = isCompact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
            int height = isCompact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT;
            int x = HORIZONTAL_INSET + (slots - rank - 1) * HORIZONTAL_SPACING;
            int y = VERTICAL_INSET + rank * (isCompact ? COMPACT_VERTICAL_SPACING : VERTICAL_SPACING)
                    + (left ? playerNumberOffset : (actorsPerSide - 1) * 10 - playerNumberOffset);
            if (!left) x = context.guiWidth() - x - width;
            int alpha = (int) (opacity * 255) << 24;
            // Draws a flat coloured rectangle with the name, level and HP as plain text.
            // Cobblemon's tile is drawn from textures and shows a portrait of the Pokémon.
            context.fill(x, y, x + width, y + height, alpha | (left ? 0x2993F9 : 0xE43838));
            var font = Minecraft.getInstance().font;
            context.drawString(font, pokemon.getDisplayName(), x + 30, y + 2, alpha | 0xFFFFFF, true);
            context.drawString(font, "Lv." + pokemon.getLevel(), x + width - 30, y + 2, alpha | 0xFFFFFF, true);
            String hp = pokemon.isHpFlat() ? Math.round(pokemon.getHpValue()) + "/" + Math.round(pokemon.getMaxHp())
                    : Math.round(pokemon.getHpValue() * 100) + "%";
            context.drawString(font, hp, x + 30, y + height - 10, alpha | 0xFFFFFF, true);
        }
        MixinWeaver.inject(this, "drawTile", "TAIL", args);
    }
}
