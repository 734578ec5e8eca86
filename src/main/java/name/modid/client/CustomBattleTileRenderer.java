/*
 * Computes where Cobblemon's battle overlay places each battler tile and draws extras on it: a
 * speed badge, type or tera icons, status pills and a mega badge. calculateTilePlacement mirrors
 * opponent tiles to the right edge. It records their y per battler UUID in a map that is cleared
 * whenever a different battle is seen, and getOpponentTileY reads it back. Speed figures combine
 * Cobblemon stats with stages from BattleMessageSubscriber. Each width getter shares its
 * arithmetic with the matching renderer, so layout and drawing agree.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CustomBattleTileRenderer {
    /**
     * x is a float although calculateTilePlacement only produces whole numbers.
     */
    public record TilePlacement(float x, int y, int width, int height) {
    }

    public record SpeedInfo(String text, int color) {
    }

    private static final int SPEED_NEUTRAL = 0xFF84D6FF;
    private static final int SPEED_POSITIVE = 0xFF7BFF92;
    private static final int SPEED_NEGATIVE = 0xFFFF8A8A;
    private static final int SPEED_BADGE_BACKGROUND = 0xB0101418;

    private static final ResourceLocation TYPES_SMALL = ResourceLocation.parse("cobblemon:textures/gui/types_small.png");
    private static final String TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    private static final ResourceLocation MEGA_ICON = ResourceLocation.parse("cobblemon-battle-extras:textures/gui/mega_icon.png");
    private static final int TYPE_CELL = 18;
    private static final int TYPE_SHEET_WIDTH = 324;
    private static final int TYPE_ICON_SIZE = 10;
    private static final int TERA_ICON_SIZE = 12;
    private static final int TYPE_ICON_SPACING = 1;
    private static final int MEGA_BADGE_SIZE = 10;
    private static final int STATUS_PADDING = 3;
    private static final int COMPACT_STATUS_PADDING = 2;

    /**
     * Maps an opponent battler's UUID to the tile y last computed for it; a ConcurrentHashMap
     * rejects null keys, which is why UUIDs are checked before put and get.
     */
    private static final Map<UUID, Integer> OPPONENT_TILE_Y = new ConcurrentHashMap<>();
    /**
     * The battle whose tiles filled OPPONENT_TILE_Y, compared by reference to notice a new battle.
     */
    private static ClientBattle lastPlacementBattle;

    private CustomBattleTileRenderer() {
    }

    /** The tile rectangle Cobblemon's overlay draws for a battler; opponent tiles are remembered for getOpponentTileY. */
    public static TilePlacement calculateTilePlacement(Minecraft mc, ClientBattle battle, ActiveClientBattlePokemon activePokemon,
            boolean playerSide, int rank, boolean compact) {
        BattleType type = battle != null && battle.getBattleFormat() != null ? battle.getBattleFormat().getBattleType() : null;
        // Without a known battle format, one slot per actor is assumed.
        int slots = type != null ? type.getSlotsPerActor() : 1;
        int width = compact ? BattleOverlay.COMPACT_TILE_WIDTH : BattleOverlay.TILE_WIDTH;
        int height = compact ? BattleOverlay.COMPACT_TILE_HEIGHT : BattleOverlay.TILE_HEIGHT;

        // Example with 2 slots: rank 0 gets HORIZONTAL_INSET + HORIZONTAL_SPACING and rank 1 just
        // HORIZONTAL_INSET.
        int x = BattleOverlay.HORIZONTAL_INSET + (slots - rank - 1) * BattleOverlay.HORIZONTAL_SPACING;
        int y = BattleOverlay.VERTICAL_INSET + rank * (compact ? BattleOverlay.COMPACT_VERTICAL_SPACING : BattleOverlay.VERTICAL_SPACING)
                + BattleSideHelper.getCompactActorVerticalOffset(battle, activePokemon, playerSide);
        if (!playerSide) {
            // Mirrors the player-side x across the scaled screen width, so the tile's right edge
            // lies x pixels from the right border.
            x = mc.getWindow().getGuiScaledWidth() - x - width;
            // Entries from an earlier battle are dropped the first time an opponent tile of a new
            // battle is placed, so its UUIDs no longer answer getOpponentTileY.
            if (battle != lastPlacementBattle) {
                OPPONENT_TILE_Y.clear();
                lastPlacementBattle = battle;
            }
            ClientBattlePokemon battlePokemon = activePokemon != null ? activePokemon.getBattlePokemon() : null;
            if (battlePokemon != null && battlePokemon.getUuid() != null) {
                OPPONENT_TILE_Y.put(battlePokemon.getUuid(), y);
            }
        }
        return new TilePlacement(x, y, width, height);
    }

    public static int getOpponentTileY(UUID battlePokemonUuid) {
        if (battlePokemonUuid == null) {
            // Integer.MAX_VALUE is returned both for a null UUID and for a battler with no
            // recorded opponent tile.
            return Integer.MAX_VALUE;
        }
        return OPPONENT_TILE_Y.getOrDefault(battlePokemonUuid, Integer.MAX_VALUE);
    }

    /**
     * The player's battler: its party speed. An opponent: the range from IV 0 / EV 0 / hindering nature to
     * IV 31 / EV 252 / boosting nature at its level. Both with the speed stage applied and coloured by it.
     */
    public static SpeedInfo resolveSpeedInfoForTile(ActiveClientBattlePokemon activePokemon, ClientBattlePokemon battlePokemon, String side) {
        if (battlePokemon == null || battlePokemon.getSpecies() == null) {
            return null;
        }
        String name = battlePokemon.getSpecies().getName();
        // The stage is looked up by species name only, not by display name.
        int stage = BattleMessageSubscriber.getStatStage(side, name, "speed");
        int color = stage > 0 ? SPEED_POSITIVE : stage < 0 ? SPEED_NEGATIVE : SPEED_NEUTRAL;

        if ("player".equals(side)) {
            // A player battler missing from the local party falls through to the same estimated
            // range as an opponent.
            Pokemon partyPokemon = LocalBattlePartyTracker.findLocalPartyPokemon(battlePokemon);
            if (partyPokemon != null) {
                return new SpeedInfo(String.valueOf(applyStage(partyPokemon.getStat(Stats.SPEED), stage)), color);
            }
        }

        Integer base = battlePokemon.getSpecies().getBaseStats().get(Stats.SPEED);
        if (base == null) {
            return null;
        }
        int level = battlePokemon.getLevel();
        // Example at base 100, level 50: min is (200 + 0 + 0) × 50 / 100 + 5 = 105, then × 90 /
        // 100 = 94; max is (200 + 31 + 63) × 50 / 100 + 5 = 152, then × 110 / 100 = 167. At stage
        // +1 the text becomes "141-250". Every step uses integer division and truncates.
        int min = applyStage(speedStat(base, 0, 0, level) * 90 / 100, stage);
        int max = applyStage(speedStat(base, 31, 252, level) * 110 / 100, stage);
        return new SpeedInfo(min + "-" + max, color);
    }

    private static int speedStat(int base, int iv, int ev, int level) {
        // The non-HP stat formula without nature; ev / 4 truncates, so 252 EVs add 63.
        return (2 * base + iv + ev / 4) * level / 100 + 5;
    }

    private static int applyStage(int stat, int stage) {
        // Cast truncates after the multiplier, e.g. 167 at stage +1 is 250.5 and becomes 250.
        return (int) (stat * BattleStatTabRenderer.stageMultiplier(stage));
    }

    public static int getScaledTextWidthForTile(Font font, String text, float scale) {
        // Rounded up so a scaled width is never underestimated.
        return (int) Math.ceil(font.width(text) * scale);
    }

    /** A dark badge of the given width holding "SPE <value>", left-aligned on the player's side, right-aligned on the opponent's. */
    public static void renderSpeedBadgeForTile(GuiGraphics gui, Font font, SpeedInfo info, int x, int y, int width,
            boolean playerSide, float opacity, float textScale) {
        // Near-zero opacity skips drawing altogether.
        if (info == null || opacity <= 0.01f) {
            return;
        }
        String text = "SPE " + info.text();
        int textWidth = getScaledTextWidthForTile(font, text, textScale);
        // Scaled text height plus one pixel above and below: a line height of 9 at scale 0.75
        // gives ceil(6.75) + 2 = 9.
        int height = (int) Math.ceil(font.lineHeight * textScale) + 2;
        gui.fill(x, y, x + width, y + height, BattleOpacityHelper.applyOpacity(SPEED_BADGE_BACKGROUND, opacity));
        // Two-pixel margins; on the opponent side the text ends 2 pixels before the right edge.
        int textX = playerSide ? x + 2 : x + width - 2 - textWidth;
        drawScaledText(gui, font, text, textX, y + 1, BattleOpacityHelper.applyOpacity(info.color(), opacity), textScale);
    }

    public static int getNativeTileTypeIconRowWidth(List<ElementalType> types, String teraType) {
        // Matches renderNativeTileTypeIcons: a tera or Stellar icon takes one 12-pixel cell,
        // otherwise icons are 10 pixels with 1 pixel between, so two types need 21.
        if (types == null || (teraType != null && !teraType.isBlank())) {
            return TERA_ICON_SIZE;
        }
        if (types.isEmpty()) {
            return 0;
        }
        return types.size() * TYPE_ICON_SIZE + (types.size() - 1) * TYPE_ICON_SPACING;
    }

    /** Type icons from Cobblemon's small type sheet; a single tera icon when a tera type is given, Stellar when types are null. */
    public static void renderNativeTileTypeIcons(GuiGraphics gui, List<ElementalType> types, int x, int y, float opacity, String teraType) {
        RenderSystem.enableBlend();
        // Shader alpha fades the blits that follow; it is reset to opaque at the end so later
        // draws are not faded.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        if (types == null || (teraType != null && !teraType.isBlank())) {
            // Null types always give the Stellar icon, even when a tera type is passed.
            String teraName = types == null || teraType == null || teraType.isBlank() ? "stellar" : teraType.toLowerCase(Locale.ROOT);
            ResourceLocation teraIcon = ResourceLocation.parse(TERA_PATH + teraName + ".png");
            // The 32×32 tera texture is shrunk to 12 pixels and raised 1 pixel beside where the
            // 10-pixel type icons would sit.
            gui.blit(teraIcon, x, y - 1, TERA_ICON_SIZE, TERA_ICON_SIZE, 0f, 0f, 32, 32, 32, 32);
        } else {
            int offsetX = 0;
            for (ElementalType type : types) {
                // Null entries draw nothing and do not advance the offset.
                if (type == null) continue;
                // Each type's column on the small sheet is its texture multiplier times the
                // 18-pixel cell; that 18×18 region is scaled to 10×10.
                gui.blit(TYPES_SMALL, x + offsetX, y, TYPE_ICON_SIZE, TYPE_ICON_SIZE, type.getTextureXMultiplier() * TYPE_CELL, 0f,
                        TYPE_CELL, TYPE_CELL, TYPE_SHEET_WIDTH, TYPE_CELL);
                offsetX += TYPE_ICON_SIZE + TYPE_ICON_SPACING;
            }
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public static int getNativeStatusPillWidth(Font font, String status, float scale) {
        return statusPillWidth(font, status, scale, STATUS_PADDING);
    }

    public static void renderNativeStatusPill(GuiGraphics gui, Font font, String status, int x, int y, float opacity, float scale) {
        renderStatusPill(gui, font, status, x, y, opacity, scale, STATUS_PADDING);
    }

    /**
     * The compact variants differ only by 2 instead of 3 pixels of padding on each side.
     */
    public static int getNativeStatusPillWidthCompact(Font font, String status, float scale) {
        return statusPillWidth(font, status, scale, COMPACT_STATUS_PADDING);
    }

    public static void renderNativeStatusPillCompact(GuiGraphics gui, Font font, String status, int x, int y, float opacity, float scale) {
        renderStatusPill(gui, font, status, x, y, opacity, scale, COMPACT_STATUS_PADDING);
    }

    private static int statusPillWidth(Font font, String status, float scale, int padding) {
        if (status == null || status.isBlank()) {
            return 0;
        }
        return getScaledTextWidthForTile(font, statusLabel(status), scale) + padding * 2;
    }

    private static void renderStatusPill(GuiGraphics gui, Font font, String status, int x, int y, float opacity, float scale, int padding) {
        // Width 0 means a null or blank status, so nothing is drawn.
        int width = statusPillWidth(font, status, scale, padding);
        if (width == 0 || opacity <= 0.01f) {
            return;
        }
        // One pixel taller than the scaled text, which sits 1 pixel below the top and padding
        // pixels from the left.
        int height = (int) Math.ceil(font.lineHeight * scale) + 1;
        gui.fill(x, y, x + width, y + height, BattleOpacityHelper.applyOpacity(statusColor(status), opacity));
        drawScaledText(gui, font, statusLabel(status), x + padding, y + 1, BattleOpacityHelper.applyOpacity(0xFFFFFFFF, opacity), scale);
    }

    private static String statusLabel(String status) {
        // The label is the code trimmed and upper-cased, e.g. " brn" shows as "BRN".
        return status.strip().toUpperCase(Locale.ROOT);
    }

    private static int statusColor(String status) {
        // Matched on the trimmed lower-case code, so case does not matter; unknown codes get grey.
        return switch (status.strip().toLowerCase(Locale.ROOT)) {
            case "par" -> 0xFFC8A416;
            case "brn" -> 0xFFD9541E;
            case "psn" -> 0xFF9A45A8;
            case "tox" -> 0xFF6E2A82;
            case "slp" -> 0xFF7A7A8C;
            case "frz" -> 0xFF4AA8D8;
            default -> 0xFF6A6A6A;
        };
    }

    private static void drawScaledText(GuiGraphics gui, Font font, String text, int x, int y, int color, float scale) {
        // Translate then scale inside a pushed pose, so the text is scaled about (x, y) and
        // popPose removes the transform again; the shadow is off.
        gui.pose().pushPose();
        gui.pose().translate(x, y, 0f);
        gui.pose().scale(scale, scale, 1f);
        gui.drawString(font, text, 0, 0, color, false);
        gui.pose().popPose();
    }

    public static boolean isMegaEvolvedForTile(ClientBattlePokemon battlePokemon, String side, String species, String displayName) {
        // The species name is checked first, then the display name, each lower-cased before the
        // lookup.
        if (species != null && BattleMessageSubscriber.isMegaEvolved(side, species.toLowerCase(Locale.ROOT))) {
            return true;
        }
        return displayName != null && BattleMessageSubscriber.isMegaEvolved(side, displayName.toLowerCase(Locale.ROOT));
    }

    /** The mega icon at the portrait's bottom corner: the left corner on the player's tiles, the right one on the opponent's. */
    public static void renderMegaPortraitBadge(GuiGraphics gui, int x, int y, int portraitSize, boolean left, float opacity) {
        // Only x depends on the side: the left corner keeps x, the right one is portraitSize − 10
        // pixels further; y is used as given.
        int badgeX = left ? x : x + portraitSize - MEGA_BADGE_SIZE;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, opacity);
        // The 64×64 icon texture is drawn scaled to 10 pixels, faded by shader alpha that is reset
        // right after.
        gui.blit(MEGA_ICON, badgeX, y, MEGA_BADGE_SIZE, MEGA_BADGE_SIZE, 0f, 0f, 64, 64, 64, 64);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
