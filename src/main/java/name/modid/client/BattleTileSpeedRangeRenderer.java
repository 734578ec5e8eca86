/*
 * Draws a small scaled "SPE" label followed by a speed value next to a battle tile, choosing its
 * screen position from the battle layout. The speed text and color come from
 * CustomBattleTileRenderer, and the neutral color is remapped before drawing; the three package
 * helpers at the top only forward to that class. In singles the position is a fixed per-side
 * coordinate stacked by visible slot. In compact mode it is anchored to the custom tile placement,
 * with small per-format nudges for doubles and triples. Nothing is cached, and each call
 * recomputes its result from its arguments.
 */
package name.modid.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class BattleTileSpeedRangeRenderer {
    /**
     * normalizeValueColor compares against these by exact equality, and any other value passes
     * through unchanged.
     */
    private static final int CUSTOM_SPEED_NEUTRAL = 0xFF84D6FF;
    private static final int CUSTOM_SPEED_POSITIVE = 0xFF7BFF92;
    private static final int CUSTOM_SPEED_NEGATIVE = 0xFFFF8A8A;
    private static final int NATIVE_LABEL_COLOR = 0xFFD7CC4F;
    private static final int NATIVE_VALUE_NEUTRAL = 0xFFFFFFFF;
    /**
     * Singles x positions: the player value is measured from the left edge, while the opponent
     * value is subtracted from the screen width, so a 480-wide screen puts the opponent label at x
     * 335.
     */
    private static final int PLAYER_SINGLE_SPEED_X = 112;
    private static final int OPPONENT_SINGLE_SPEED_X = 145;
    private static final int PLAYER_COMPACT_SPEED_X_OFFSET = 90;
    private static final int OPPONENT_COMPACT_SPEED_X_OFFSET = 10;
    /**
     * Compact y is VERTICAL_INSET + slot * COMPACT_VERTICAL_SPACING + actor offset +
     * SPEED_RANGE_Y_OFFSET + nudge. Singles y is SINGLE_SPEED_RANGE_Y + slot * VERTICAL_SPACING.
     */
    private static final int VERTICAL_INSET = 10;
    private static final int VERTICAL_SPACING = 40;
    private static final int COMPACT_VERTICAL_SPACING = 30;
    private static final int SPEED_RANGE_Y_OFFSET = 22;
    private static final int SINGLE_SPEED_RANGE_Y = 40;
    private static final float SINGLE_TEXT_SCALE = 0.60f;
    private static final float COMPACT_TEXT_SCALE = 0.68f;

    private record NativeSpeedLabelPosition(int x, int y) {}
    private BattleTileSpeedRangeRenderer() {}

    private record CompactSpeedOffset(int x, int y) {}



    static CustomBattleTileRenderer.SpeedInfo resolveSpeedInfo(ActiveClientBattlePokemon activeBattlePokemon, ClientBattlePokemon battlePokemon, String side) {
        return CustomBattleTileRenderer.resolveSpeedInfoForTile(activeBattlePokemon, battlePokemon, side);
    }

    static int getScaledTextWidth(Font font, String text, float scale) {
        return CustomBattleTileRenderer.getScaledTextWidthForTile(font, text, scale);
    }

    static void renderSpeedBadge(GuiGraphics gui, Font font, CustomBattleTileRenderer.SpeedInfo info, int x, int y, int width, boolean playerSide, float opacity, float textScale) {
        CustomBattleTileRenderer.renderSpeedBadgeForTile(gui, font, info, x, y, width, playerSide, opacity, textScale);
    }

    /**
     * Resolves the speed info and draws it at (x, y). A null info draws nothing, and any exception
     * is caught here so it never reaches the caller.
     */
    static void render(GuiGraphics gui, Minecraft mc, ActiveClientBattlePokemon active, ClientBattlePokemon pokemon, int x, int y, float opacity, String side, boolean compact) {
        try {
            CustomBattleTileRenderer.SpeedInfo speedInfo = CustomBattleTileRenderer.resolveSpeedInfoForTile(active, pokemon, side);
            if (speedInfo == null) {
                return;
            }

            String label = "SPE ";
            int labelColor = BattleOpacityHelper.applyOpacity(NATIVE_LABEL_COLOR, opacity);
            int valueColor = BattleOpacityHelper.applyOpacity(normalizeValueColor(speedInfo.color()), opacity);
            float scale = compact ? COMPACT_TEXT_SCALE : SINGLE_TEXT_SCALE;
            gui.pose().pushPose();
            // A z of 200 places the text in front of elements drawn at lower depth. Scaling comes
            // after translation, so x and y stay in unscaled GUI pixels while only the glyphs
            // shrink.
            gui.pose().translate(x, y, 200f);
            gui.pose().scale(scale, scale, 1f);
            gui.drawString(mc.font, label, 0, 0, labelColor, true);
            // The label width is measured unscaled, and that is consistent because the value is
            // drawn inside the same scaled pose, so label and offset shrink together.
            int labelWidth = mc.font.width(label);
            gui.drawString(mc.font, speedInfo.text(), labelWidth, 0, valueColor, true);
            gui.pose().popPose();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps the boolean side to the "player" or "opponent" string that the speed lookup expects.
     */
    static void renderNativeTile(GuiGraphics gui, Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon active, ClientBattlePokemon pokemon, int visibleSlot, boolean playerSide, int screenWidth, float opacity, boolean compact) {
        NativeSpeedLabelPosition position = resolveNativeTilePosition(mc, battle, active, visibleSlot, playerSide, screenWidth, compact);
        render(gui, mc, active, pokemon, position.x(), position.y(), opacity, playerSide ? "player" : "opponent", compact);
    }

    /**
     * Always uses the compact layout regardless of the current mode, and returns only the x.
     */
    static int getCompactSpeedLabelX(Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon active, boolean playerSide, int visibleSlot, int screenWidth) {
        return resolveNativeTilePosition(mc, battle, active, visibleSlot, playerSide, screenWidth, true).x();
    }

    // The neutral custom-tile color is shown as plain white on native tiles.
    private static int normalizeValueColor(int color) {
        if (color == CUSTOM_SPEED_POSITIVE) {
            return 0xFF7BFF92;
        }
        if (color == CUSTOM_SPEED_NEGATIVE) {
            return 0xFFFF8A8A;
        }
        if (color == CUSTOM_SPEED_NEUTRAL) {
            return NATIVE_VALUE_NEUTRAL;
        }
        return color;
    }

    /**
     * Compact example: a placement x of 200.4 on the player side of a doubles battle in slot 1
     * gives 200 + 90 + 5 = 295. With an actor offset of 0, y = 10 + 30 + 0 + 22 + 0 = 62. Without
     * a placement, x falls back to the singles coordinates while y still uses the compact formula.
     */
    private static NativeSpeedLabelPosition resolveNativeTilePosition(Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon active, int visibleSlot, boolean playerSide, int screenWidth, boolean compact) {
        if (compact) {
            CustomBattleTileRenderer.TilePlacement placement = CustomBattleTileRenderer.calculateTilePlacement(mc, battle, active, playerSide, visibleSlot, true);
            int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, active, playerSide);
            CompactSpeedOffset compactOffset = resolveCompactModeOffset(battle, playerSide, visibleSlot);
            int x;
            if (placement != null) {
                x = Math.round(placement.x()) + (playerSide ? PLAYER_COMPACT_SPEED_X_OFFSET : OPPONENT_COMPACT_SPEED_X_OFFSET) + compactOffset.x();
            } else {
                x = playerSide ? PLAYER_SINGLE_SPEED_X : screenWidth - OPPONENT_SINGLE_SPEED_X;
            }
            int y = VERTICAL_INSET + (visibleSlot * COMPACT_VERTICAL_SPACING) + actorYOffset + SPEED_RANGE_Y_OFFSET + compactOffset.y();
            return new NativeSpeedLabelPosition(x, y);
        }
        // Singles example: slot 1 gives y = 40 + 1 * 40 = 80.
        int x = playerSide ? PLAYER_SINGLE_SPEED_X : screenWidth - OPPONENT_SINGLE_SPEED_X;
        int y = SINGLE_SPEED_RANGE_Y + (visibleSlot * VERTICAL_SPACING);
        return new NativeSpeedLabelPosition(x, y);
    }

    /**
     * A null anywhere along the chain yields false, which leaves resolveCompactModeOffset at a
     * zero offset.
     */
    private static boolean isTriplesBattle(ClientBattle battle) {
        return battle != null && battle.getBattleFormat() != null && battle.getBattleFormat().getBattleType() != null && battle.getBattleFormat().getBattleType().getPokemonPerSide() == 3;
    }

    private static boolean isDoublesBattle(ClientBattle battle) {
        return battle != null && battle.getBattleFormat() != null && battle.getBattleFormat().getBattleType() != null && battle.getBattleFormat().getBattleType().getPokemonPerSide() == 2;
    }

    /**
     * Triples is checked first. Formats with neither two nor three Pokémon per side get no nudge.
     */
    private static CompactSpeedOffset resolveCompactModeOffset(ClientBattle battle, boolean playerSide, int visibleSlot) {
        if (isTriplesBattle(battle)) {
            return resolveTriplesCompactOffset(playerSide, visibleSlot);
        }
        if (isDoublesBattle(battle)) {
            return resolveDoublesCompactOffset(playerSide, visibleSlot);
        }
        return new CompactSpeedOffset(0, 0);
    }

    /**
     * Only x is nudged, and y is zero in every case. Player slots move right and opponent slots
     * move left; any other slot gets zero.
     */
    private static CompactSpeedOffset resolveDoublesCompactOffset(boolean playerSide, int visibleSlot) {
        if (playerSide) {
            return switch (visibleSlot) {
                case 0 -> new CompactSpeedOffset(4, 0);
                case 1 -> new CompactSpeedOffset(5, 0);
                default -> new CompactSpeedOffset(0, 0);
            };
        }

        return switch (visibleSlot) {
            case 0, 1 -> new CompactSpeedOffset(-3, 0);
            default -> new CompactSpeedOffset(0, 0);
        };
    }

    private static CompactSpeedOffset resolveTriplesCompactOffset(boolean playerSide, int visibleSlot) {
        if (playerSide) {
            return switch (visibleSlot) {
                case 0 -> new CompactSpeedOffset(3, 0);
                case 1, 2 -> new CompactSpeedOffset(5, 0);
                default -> new CompactSpeedOffset(0, 0);
            };
        }

        return switch (visibleSlot) {
            case 0, 1 -> new CompactSpeedOffset(-3, 0);
            case 2 -> new CompactSpeedOffset(-4, 0);
            default -> new CompactSpeedOffset(0, 0);
        };
    }
}
