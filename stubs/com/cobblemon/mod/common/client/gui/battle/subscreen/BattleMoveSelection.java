// Stand-in for Cobblemon's BattleMoveSelection: the four move tiles (92x24, two columns 13 px apart, rows 5 px apart).
// MoveTile.render runs the mixins' TAIL handlers through the Mixin stand-in.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.spongepowered.asm.mixin.transformer.MixinWeaver;

import java.util.ArrayList;
import java.util.List;

public class BattleMoveSelection extends BattleActionSelection {
    public static final int MOVE_WIDTH = 92;
    public static final int MOVE_HEIGHT = 24;
    public static final float MOVE_VERTICAL_SPACING = 5F;
    public static final float MOVE_HORIZONTAL_SPACING = 13F;

    private final List<MoveTile> moveTiles = new ArrayList<>();

    public BattleMoveSelection(BattleGUI battleGUI, List<InBattleMove> moveSet) {
        super(battleGUI);
        int x = 20;
        int y = battleGUI.height - 84;
        for (int i = 0; i < moveSet.size(); i++) {
            float tileX = i % 2 == 0 ? x : x + MOVE_HORIZONTAL_SPACING + MOVE_WIDTH;
            float tileY = i <= 1 ? y : y + MOVE_HEIGHT + MOVE_VERTICAL_SPACING;
            moveTiles.add(new MoveTile(this, moveSet.get(i), tileX, tileY));
        }
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        for (MoveTile tile : moveTiles) tile.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        // Only reports the click as handled when a tile is hovered and picks no move. In
        // Cobblemon, clicking a move tile selects that move for the turn.
        for (MoveTile tile : moveTiles) if (tile.isHovered(mouseX, mouseY)) return true;
        return false;
    }

    public static class MoveTile {
        private final BattleMoveSelection moveSelection;
        private final InBattleMove move;
        private final MoveTemplate moveTemplate;
        private final float x;
        private final float y;

        public MoveTile(BattleMoveSelection moveSelection, InBattleMove move, float x, float y) {
            this.moveSelection = moveSelection;
            this.move = move;
            this.moveTemplate = Moves.getByName(move.getId());
            this.x = x;
            this.y = y;
        }

        public ElementalType getElementalType() { return moveTemplate.getElementalType(); }

        public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
            var font = Minecraft.getInstance().font;
            int left = (int) x;
            int top = (int) y;
            // A flat fill in the type's hue stands where Cobblemon draws a textured move tile
            // tinted by the type.
            context.fill(left, top, left + MOVE_WIDTH, top + MOVE_HEIGHT, 0xFF000000 | getElementalType().getHue());
            context.drawString(font, moveTemplate.getDisplayName(), left + 17, top + 2, 0xFFFFFF, true);
            context.drawString(font, move.getPp() + "/" + move.getMaxpp(), left + 62, top + 14, 0xFFFFFF, true);
            MixinWeaver.inject(this, "render", "TAIL", context, mouseX, mouseY, delta);
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + MOVE_WIDTH && mouseY >= y && mouseY <= y + MOVE_HEIGHT;
        }
    }
}
