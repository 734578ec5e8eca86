// Stand-in for Cobblemon's battle screen: shows the current action selection (here the move selection).
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BattleGUI extends Screen {
    private BattleActionSelection currentSelection;

    public BattleGUI() { super(Component.translatable("cobblemon.battle.gui.title")); }

    public void changeActionSelection(BattleActionSelection selection) { currentSelection = selection; }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        if (currentSelection != null) currentSelection.render(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && currentSelection != null && currentSelection.mousePrimaryClicked(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
