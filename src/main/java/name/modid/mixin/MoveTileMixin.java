/*
 * Adds a move tooltip to Cobblemon's battle move tile by injecting at the end of the tile's render
 * method, after the tile itself has drawn. The injected code reads the tooltip mode from
 * BattleExtrasConfig and checks that the mouse lies inside the tile's rectangle, using the
 * shadowed x and y and the shared tile size. It then builds the text lines from the shadowed move
 * and template and hands them to CustomTooltipRenderer in one of two styles.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import name.modid.client.BattleExtrasConfig;
import name.modid.client.CustomTooltipRenderer;
import name.modid.client.MoveTooltipLines;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.util.List;

/** Shows the classic or custom move tooltip over Cobblemon's move tile while it is hovered. */
@Mixin(BattleMoveSelection.MoveTile.class)
public class MoveTileMixin {
    /**
     * In-battle state of this tile's move, passed together with the template to
     * MoveTooltipLines.build.
     */
    @Shadow private InBattleMove move;
    @Shadow private MoveTemplate moveTemplate;
    /**
     * Top-left corner of the tile in GUI coordinates; both the hover test and the mode 1 renderer
     * read it.
     */
    @Shadow private float x;
    @Shadow private float y;

    @Inject(method = "render", at = @At("TAIL"))
    private void cobblemonBattleExtras$renderMoveTooltip(GuiGraphics context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Any throwable from config, line building or rendering is swallowed, so a tooltip failure
        // never propagates out of the tile's render.
        try {
            int mode = BattleExtrasConfig.getMoveTooltipMode();
            // Mode 0 means no tooltip, and a tile without a template has nothing to describe.
            if (mode == 0 || moveTemplate == null) return;
            // The edges are inclusive: with x = 10 and a width of 100, any mouseX from 10 through
            // 110 counts as hovering.
            if (mouseX < x || mouseX > x + BattleMoveSelection.MOVE_WIDTH || mouseY < y || mouseY > y + BattleMoveSelection.MOVE_HEIGHT) return;
            List<Component> lines = MoveTooltipLines.build(move, moveTemplate);
            var type = moveTemplate.getElementalType();
            // Mode 1 also receives the tile rectangle as {x, y, width, height}, with the float
            // corner truncated to ints; every other nonzero mode uses the icon style.
            if (mode == 1) {
                CustomTooltipRenderer.renderVanillaStyleMoveTooltip(context, lines, mouseX, mouseY, type.getHue(), type,
                        moveTemplate.getDamageCategory(), -1, new int[]{(int) x, (int) y, BattleMoveSelection.MOVE_WIDTH, BattleMoveSelection.MOVE_HEIGHT});
            } else {
                CustomTooltipRenderer.renderMoveTooltipWithIcons(context, lines, mouseX, mouseY, type.getHue(), type, moveTemplate.getDamageCategory());
            }
        } catch (Throwable ignored) {
        }
    }
}
