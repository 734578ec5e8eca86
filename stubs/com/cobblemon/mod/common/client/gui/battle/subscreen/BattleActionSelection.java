// Stand-in for Cobblemon's BattleActionSelection: one panel of the battle screen.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import net.minecraft.client.gui.GuiGraphics;

public abstract class BattleActionSelection {
    protected final BattleGUI battleGUI;

    protected BattleActionSelection(BattleGUI battleGUI) { this.battleGUI = battleGUI; }

    public abstract void render(GuiGraphics context, int mouseX, int mouseY, float delta);

    public abstract boolean mousePrimaryClicked(double mouseX, double mouseY);
}
